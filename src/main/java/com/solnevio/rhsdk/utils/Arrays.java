package com.solnevio.rhsdk.utils;

public class Arrays {
    /**
     * True when the array holds the value; a null array holds nothing.
     */
    public static boolean contain(String[] arr, String value) {
        if (arr == null) {
            return false;
        }
        for (String item : arr) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
