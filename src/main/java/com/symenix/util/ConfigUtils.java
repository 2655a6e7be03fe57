/*
 * Fetches the game's key/value settings from the server as JSON into a static string map, then
 * parses single values on demand. loadConfigs clears the map before fetching, so a failed request
 * leaves it empty.
 */
package com.symenix.util;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.symenix.engine.exception.LomServerCommunicateException;
import com.symenix.entity.SysConfig;

import java.io.IOException;
import java.util.Map;

public class ConfigUtils {

    public final static Map<String, String> data = Maps.newHashMap();

    public static void loadConfigs() {
        data.clear();
        try {
            String responseJsonStr = HttpUtils.getJSONString("/config/game-config");
            SysConfig[] configs = new Gson().fromJson(responseJsonStr, SysConfig[].class);

            for (SysConfig config : configs) {
                data.put(config.getKey(), config.getValue());
            }
        } catch (IOException | LomServerCommunicateException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getValue(String key) {
        return data.get(key);
    }

    /**
     * A missing key throws NumberFormatException. getBoolean returns false for it, and getFloat
     * throws NullPointerException.
     */
    public static int getInt(String key) {
        String value = getValue(key);
        return Integer.parseInt(value);
    }

    public static boolean getBoolean(String key) {
        String value = getValue(key);
        return Boolean.parseBoolean(value);
    }

    public static float getFloat(String key) {
        String value = getValue(key);
        return Float.parseFloat(value);
    } 

}
