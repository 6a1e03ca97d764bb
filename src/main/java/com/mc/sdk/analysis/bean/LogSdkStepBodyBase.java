/*
 * The shared body of every log entry: the numeric step code, its name and the user's open_id,
 * which callers fill in after creating it.
 */
package com.mc.sdk.analysis.bean;

public class LogSdkStepBodyBase {

    public int step;

    public String step_name;

    public String open_id;

    public LogSdkStepBodyBase() {
    }

    public LogSdkStepBodyBase(String step_name, int step) {
        this.step_name = step_name;
        this.step = step;
    }
}
