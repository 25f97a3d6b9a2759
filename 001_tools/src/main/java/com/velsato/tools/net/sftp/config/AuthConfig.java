/*
 * Holds the host, port, user name and password used to log in to an SFTP server as plain mutable
 * properties with no checks; hostPort stays 0 until it is set.
 */
package com.velsato.tools.net.sftp.config;

/**
 * SFTP服务器登录鉴权配置
 *
 */
public class AuthConfig {
    /** 服务器地址 */
    private String hostIP;
    /** 服务器端口 */
    private int hostPort;
    /** 登录用户名 */
    private String username;
    /** 登录密码 */
    private String password;

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public int getHostPort() {
        return hostPort;
    }

    public void setHostPort(int hostPort) {
        this.hostPort = hostPort;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is kept as plain text and is returned unchanged by the getter.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
