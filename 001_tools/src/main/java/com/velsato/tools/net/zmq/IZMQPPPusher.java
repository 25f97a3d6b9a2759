package com.velsato.tools.net.zmq;

/**
 * ZMQ Push/Pull API PUSH类
 */
public interface IZMQPPPusher {

    /**
     * 初始化操作，绑定本地
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds);

    /**
     * 推送消息
     * @param msg
     */
    public void push(Object msg);

    /**
     * 服务结束
     * @return
     */
    public boolean destroy();
}
