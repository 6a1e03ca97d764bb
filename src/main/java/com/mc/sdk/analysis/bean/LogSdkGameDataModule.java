/*
 * A game-data log entry: the shared step fields plus role and server details, all kept as strings.
 */
package com.mc.sdk.analysis.bean;

public class LogSdkGameDataModule extends LogSdkStepBodyBase {

    public String role_id;
    public String role_name;
    public String role_level;
    public String server_id;
    public String server_name;
}
