/*
 * Produces random 32-character hex identifiers by stripping the four hyphens from a random UUID
 * string.
 */
package com.velsato.tools.common.random;

import java.util.UUID;

/**
 * @description: 随机数工具类
 */
public class RandomUtil {

    /**
     * @return 32位十六进制随机字符串
     */
    public static String getGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
