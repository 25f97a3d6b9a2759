/*
 * Reports the host operating system by substring checks on the lowercased os.name property, which
 * is read once when the class loads.
 */
package com.velsato.tools.common.os;

/**
 * @description: 操作系统信息
 */
public class OSinfo {

    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS.contains("windows");
    }

    public static boolean isLinux() {
        return OS.contains("linux");
    }
}
