/*
 * Reads the channel name from the app's MC_CHANNEL manifest meta-data, and uses the caller's
 * default when that entry is missing or empty.
 */
package com.mc.sdk.xutils;

import android.content.Context;

import com.mc.sdk.xutils.tools.utils.LocalUtil;
import com.mc.sdk.xutils.tools.utils.StringUtil;

public class ChannelUtil {

    /**
     * 渠道名取自应用manifest的meta-data MC_CHANNEL，没有时返回defaultChannel
     */
    public static String getChannel(Context context, String defaultChannel) {
        String channel = LocalUtil.getMetaData(context, "MC_CHANNEL");
        return StringUtil.isEmpty(channel) ? defaultChannel : channel;
    }
}
