/*
 * Reports a location-statistics event named amapLocation to Umeng's MobclickAgent, with page, type
 * and source fields plus a combined field, and logs the same values.
 */
package com.rentedex.cmp.ui.main.utile;

import android.content.Context;

import com.rentedex.cmp.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StaticUtil {
    /**
     * 统计地点
     * @param application application
     * @param page page
     * @param type type
     * @param from from
     */
    public static void staticLocation(Context application, String page, String type, String from) {
        Map<String, Object> data = new HashMap<>();
        data.put("page", page);
        data.put("type", type);
        data.put("from", from);
        // Combined field for filtering. For example, from "main location", type "0" and page
        // "main_location" give "main location----0----main_location".
        data.put("all", from + "----" + type + "----" + page);
        MobclickAgent.onEventObject(application, "amapLocation", data);
        LogUtils.e("amapLocationLogs:" + page + "---type---" + type + "---from---" + from);
    }

}
