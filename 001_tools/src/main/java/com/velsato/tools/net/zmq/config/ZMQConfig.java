/*
 * Groups the protocol, host, port and timeout of one ZMQ endpoint. The tests fill it with tcp, a
 * loopback address, a free port and a one-second timeout before passing it to the full service.
 */
package com.velsato.tools.net.zmq.config;

/**
 * ZMQ连接配置
 */
public class ZMQConfig {
    /**
     * 传输协议，如 tcp
     */
    private String protocol;
    /**
     * 地址
     */
    private String ip;
    /**
     * 端口
     */
    private int port;
    /**
     * 发送/接收超时秒数
     */
    private int timeoutSeconds;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The timeout is counted in seconds and stays 0 until it is set.
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
