/*
 * Spring component bound to properties under the prefix log.switch; its single boolean offOn stays
 * false when the property is absent.
 */
package com.velsato.tools.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 打印日志配置
 *
 */
@Component
@ConfigurationProperties(prefix = "log.switch")
public class LogSwitchConfig {

	private boolean offOn;

	public boolean isOffOn() {
		return offOn;
	}

	public void setOffOn(boolean offOn) {
		this.offOn = offOn;
	}
}
