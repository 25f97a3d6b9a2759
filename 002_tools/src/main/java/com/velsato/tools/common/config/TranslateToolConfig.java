/*
 * Binds the translation service's app id, token and endpoint URL from properties under
 * translate.tool. The translation test sets all three and expects a server holding a different
 * token to reject the signature.
 */
package com.velsato.tools.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 翻译接口配置
 *
 */
@Component
@ConfigurationProperties(prefix = "translate.tool")
public class TranslateToolConfig {

	private String appId;

	private String token;

	/** 翻译接口地址 */
	private String url;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
