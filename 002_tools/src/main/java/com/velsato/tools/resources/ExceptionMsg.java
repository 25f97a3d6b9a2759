package com.velsato.tools.resources;

/**
 * @description: 异常信息静态类
 */
public class ExceptionMsg {
    /**
     * 读取配置异常
     */
    public static final String READ_CONFIG_ERR = "读取配置异常";
    /**
     * 获取反射类属性异常
     */
    public static final String GET_DECLARED_ERR = "获取反射类属性异常";

    /**
     * XML解析错误信息
     */
    public static final String XML_PARASE_ERROR_MSG = "请确认文件是否是XML文件或者编码格式是否正确";

    /**
     * 文件不存在
     */
    public static  final String FILE_NOT_EXISTS = "文件不存在";

    /**
     * 文件名有误
     */
    public static final String FILE_NAME_ERR = "文件名有误";

}
