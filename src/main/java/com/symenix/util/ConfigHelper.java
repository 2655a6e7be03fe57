/*
 * Holds device and runtime settings in a single shared map keyed by ConfigEnum, and reads them
 * back with a cast to the requested type. Converts real screen pixels into the 640 px high design
 * space.
 */
package com.symenix.util;

import com.symenix.constant.ConfigEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * configuration assistant
 *
 */
public class ConfigHelper {

    private static ConfigHelper INSTANCE = new ConfigHelper();
    private final Map<ConfigEnum, Object> datas = new HashMap<ConfigEnum, Object>();

    private ConfigHelper() {
    }

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    public void setConfig(ConfigEnum key, Object value) {
        datas.put(key, value);
    }

    /**
     * An absent key unboxes null and throws NullPointerException, and a value of another type
     * throws ClassCastException.
     */
    public int getInt(ConfigEnum key) {
        return (Integer) datas.get(key);
    }

    public String getString(ConfigEnum key) {
        return (String) datas.get(key);
    }

    public float getFloat(ConfigEnum key) {
        return (Float) datas.get(key);
    }

    /**
     * Converts real screen pixels to pixels of the 640 px high design resolution
     */
    public int getSimulatedPxByRealPx(float realPx) {

        // Rounded to two decimals, so a height of 1080 gives 0.59, and 100 real px become 59.
        // intValue then truncates the fraction. A height of 0 makes divide throw
        // ArithmeticException.
        BigDecimal factor = BigDecimal.valueOf(640L).divide(
                BigDecimal.valueOf(getInt(ConfigEnum.DeviceHeight)), 2, RoundingMode.HALF_DOWN);
        int simulatedPx = BigDecimal.valueOf(realPx).multiply(factor).intValue();

        return simulatedPx;
    }
}
