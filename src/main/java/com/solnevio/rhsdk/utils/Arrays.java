package com.solnevio.rhsdk.utils;

public class Arrays {
    /**
     * True when the array holds the value; a null array holds nothing.
     */
    public static boolean contain(String[] arr, String value) {
        return arr != null && java.util.Arrays.asList(arr).contains(value);
    }
}
