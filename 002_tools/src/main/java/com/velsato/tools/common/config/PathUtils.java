/*
 * Exposes a Spring-injected PathConfig through static methods by copying the bean into a static
 * field once injection completes. It also offers two helpers that add a trailing separator to
 * directory paths.
 */
package com.velsato.tools.common.config;

import com.velsato.tools.common.string.StringUtil;

import java.io.File;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PathUtils {
    @Autowired
    private PathConfig pathConfig;
    private static PathConfig config;

    @PostConstruct
    void init() {
        // The static getters read this field, so calling them before the container has initialised
        // this bean throws a NullPointerException.
        config = pathConfig;
    }

    /**
     * 获取基础路径
     */
    public static String getBasePath() {
        return config.getBasePath();
    }

	/**
	 * 获取基础url
	 */
	public static String getBaseUrl() {
		return config.getBaseUrl();
	}

	/**
	 * @param path 路径
	 * @return java.lang.String
	 * @Description: 非空目录自动加上系统分隔符后缀
	 */
	public static String specifyDirPath(String path) {
		if (StringUtil.isEmpty(path)) {
			return path;
		}
		if (!path.endsWith(File.separator) && !path.endsWith("/")) {
			path += File.separator;
		}
		return path;
	}

	/**
	 * @param path 路径
	 * @return java.lang.String
	 * @Description: 目录自动加上 "/" 后缀
	 */
	public static String formatPath(String path) {
		if (path == null || path.equals("")) {
			return "";
		}

		// Unlike specifyDirPath, a null input returns "" rather than null, and the appended
		// separator is always "/".
		if (!path.endsWith("/") && !path.endsWith("\\")) {
			path += "/";
		}

		return path;
	}
}
