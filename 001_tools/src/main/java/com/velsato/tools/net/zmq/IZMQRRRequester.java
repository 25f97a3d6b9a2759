package com.velsato.tools.net.zmq;

/**
 * ZMQ Request/Reply API REQUESTER类
 */
public interface IZMQRRRequester {

    /**
     * 初始化，连接远程end-point
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds);

    /**
     * 远程调用请求
     * @param msg
     * @return
     */
    public Object request(Object msg);

    /**
     * 服务结束
     * @return
     */
    public boolean destroy();
}
