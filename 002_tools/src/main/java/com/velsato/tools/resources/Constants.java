package com.velsato.tools.resources;

/**
 * @description: 共享常量资源静态类
 */
public class Constants {
    /**
     * 字符串：空格
     */
    public final static String STRING_SPANCE = " ";
    /**
     * 字符串：减号
     */
    public final static String STRING_MINUS = "-";
    /**
     * 字符串：空字符串
     */
    public final static String STRING_NULL = "";
    /**
     * 字符串：点
     */
    public final static String STRING_DOT = ".";
    /**
     * 字符串：单引号
     */
    public final static String STRING_SINGLE_QUOTE = "'";
    /**
     * 字符串：冒号
     */
    public final static String STRING_COLON = ":";
    /**
     * 字符串：分号
     */
    public final static String STRING_SEMICOLON = ";";
    /**
     * 字符串：逗号
     */
    public final static String STRING_COMMA = ",";

    /**
     * 字符：逗号
     */
    public final static char CHARACTER_COMMA = ',';

    /**
     * 字符：正斜杠
     */
    public final static char CHARACTER_FORWARD_SLASH = '/';
    /**
     * 字符串：正斜杠
     */
    public final static String STRING_FORWARD_SLASH = "/";
    /**
     * 字符串：反斜杠
     */
    public final static String STRING_BACK_SLASH = "\\";
    /**
     * 字符串：HTTP路径模型
     */
    public final static String STRING_HTTP_SLASH = "://";

    /**
     * 字符串：下划线
     */
    public final static String STRING_UNDERLINE = "_";

    /**
     * 字符串：回车换行
     */
    public final static String STRING_ENTER_NEW_LINE = "\r\n";

    /**
     * 系统属性名：换行符
     */
    private final static String STRING_LINE = "line.separator";
    /**
     * 字符串：系统换行符
     */
    public static final String STRING_NEW_LINE_SYS = System.getProperty(STRING_LINE);
    /**
     * 字符串：换行
     */
    public final static String STRING_NEW_LINE = "\n";
    /**
     * 字符编码：ISO8859-1
     */
    public final static String CHARSET_ISO8859_1 = "ISO8859-1";
    /**
     * 字符编码：UTF_8
     */
    public final static String CHARSET_UTF_8 = "UTF-8";
    /**
     * 字符编码：GB2312
     */
    public final static String CHARSET_GB2312 = "GB2312";
    /**
     * 字符编码：UNICODE
     */
    public final static String CHARSET_UNICODE = "Unicode";

    /**
     * 整数类型：1000
     */
    public static final int INTEGER_1000 = 1000;
    /**
     * 整数类型：1024
     */
    public static final int INTEGER_1024 = 1024;

    /**
     * 日期格式：年月日时分秒(yyyy-MM-dd HH:mm:ss)
     */
    public static final String DATE_FORMAT_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期格式：年月日(yyyy-MM-dd)
     */
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";


}
