/*
 * Binds path.base-path and path.base-url into a Spring component; the settings test sets both
 * properties and expects PathUtils to return them unchanged.
 */
package com.velsato.tools.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 路径配置
 *
 */
@Component
@ConfigurationProperties(prefix = "path")
public class PathConfig {

	private String basePath;

	private String baseUrl;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
