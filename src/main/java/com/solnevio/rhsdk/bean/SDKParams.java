/*
 * Holds a string-to-string config map whose typed getters parse the stored text on every read. A
 * missing key gives null from the boxed getters but 0 from getInt. Text that does not parse makes
 * the numeric getters throw NumberFormatException. getBoolean never throws, because any text other
 * than "true" in any case reads as false.
 */
package com.solnevio.rhsdk.bean;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private Map<String, String> configs = new HashMap<>();

    public SDKParams() {
    }

    /**
     * Entries are copied one by one through put, so later changes to either map do not affect the
     * other. A null map leaves this one empty.
     */
    public SDKParams(Map<String, String> map) {
        this();
        if (map != null) {
            for (String key : map.keySet()) {
                put(key, map.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    /**
     * A key stored with a null value and a key that is absent both return null, so use contains to
     * tell them apart.
     */
    public String getString(String key) {
        if (this.configs.containsKey(key)) {
            return this.configs.get(key);
        }
        return null;
    }

    /**
     * Absence gives the primitive 0, the same as a stored "0". For example "42" gives 42, while "
     * 42" or "4.2" throws.
     */
    public int getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        return Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        return Double.parseDouble(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        return Long.parseLong(value);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        // Only "true", ignoring case, gives true, so "yes" or "1" gives false.
        return Boolean.parseBoolean(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        return Short.parseShort(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        return Byte.parseByte(value);
    }

    /**
     * Writes one "key=value" line per entry, each ending in a newline. The line order follows
     * HashMap iteration, not insertion order.
     */
    @Override
    public String toString() {
        StringBuilder responseText = new StringBuilder();
        for (String key : this.configs.keySet()) {
            responseText.append(key);
            responseText.append("=");
            responseText.append(this.configs.get(key));
            responseText.append("\n");
        }
        return responseText.toString();
    }
}
