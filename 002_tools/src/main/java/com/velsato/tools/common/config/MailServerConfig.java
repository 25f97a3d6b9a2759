/*
 * Holds the mail server settings that Spring Boot binds from properties under the mail.server
 * prefix. As a @Component it is created by component scanning and filled through its setters, and
 * callers read the host, port, login and addresses back through the getters.
 */
package com.velsato.tools.common.config;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 邮件服务器配置
 *
 */
@Component
@ConfigurationProperties(prefix = "mail.server")
public class MailServerConfig {

	private String host;

	/**
	 * Stays 0 when no port property is given, because the field is a primitive int.
	 */
	private int port;

	private String userName;

	private String password;

	/** 发件人地址 */
	private String fromAddress;

	/** 收件人地址列表 */
	private List<String> toAddress;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public List<String> getToAddress() {
		return toAddress;
	}

	public void setToAddress(List<String> toAddress) {
		this.toAddress = toAddress;
	}
}
