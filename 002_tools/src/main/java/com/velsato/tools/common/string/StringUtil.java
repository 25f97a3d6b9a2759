/*
 * Checks strings for emptiness and for plain integer or decimal form, using precompiled regular
 * expressions.
 */
package com.velsato.tools.common.string;

import java.util.regex.Pattern;

/**
 * @description: 字符串工具类
 */
public class StringUtil {

    /**
     * matches() tests the whole string, so "-12" passes while "+12" and "1.0" do not.
     */
    private static final Pattern NUMERIC = Pattern.compile("-?\\d+");

    /**
     * Needs digits on both sides of the dot, so "1.5" and "-0.25" match but "1.", ".5" and "1e3"
     * do not.
     */
    private static final Pattern FLOAT = Pattern.compile("-?\\d+\\.\\d+");

    /**
     * 字符串为null或""时返回true
     */
    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    /**
     * 是否为整数
     */
    public static boolean isNumeric(String str) {
        return !isEmpty(str) && NUMERIC.matcher(str).matches();
    }

    /**
     * 是否为小数
     */
    public static boolean isFloat(String str) {
        return !isEmpty(str) && FLOAT.matcher(str).matches();
    }
}
