/*
 * Holds server-supplied user variables as string pairs loaded from /config/user-vars, with
 * ConfigUtils as the source for keys the server did not send.
 */
package com.symenix.util;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.UserVar;

import java.io.IOException;
import java.util.Map;

public class UserVarUtils {

    public static final Map<String, String> data = Maps.newHashMap();

    public static void loadConfigs() throws LomServerCommunicateException {
        // Cleared first, so a failed request leaves the map empty and every getInt falls back to
        // ConfigUtils.
        data.clear();
        try {
            String responseJsonStr = HttpUtils.getJSONString("/config/user-vars");
            UserVar[] userVars = new Gson().fromJson(responseJsonStr, UserVar[].class);
            for (UserVar userVar : userVars) {
                data.put(userVar.getK(), userVar.getV());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getValue(final String key) {
        return data.get(key);
    }

    public static int getInt(final String key) {
        String v = UserVarUtils.getValue(key);
        // A missing key defers to ConfigUtils; a present but non-numeric value throws
        // NumberFormatException.
        if (v == null) {
            return ConfigUtils.getInt(key);
        } else {
            return Integer.parseInt(v);
        }
    }

}
