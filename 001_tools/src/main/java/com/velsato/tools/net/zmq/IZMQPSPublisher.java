package com.velsato.tools.net.zmq;

/**
 * ZMQ Pub/Sub API PUBLISHER类
 */
public interface IZMQPSPublisher {

    /**
     * 初始化，绑定本地端口
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds);

    /**
     * 广播消息
     * @param topic
     * @param msg
     */
    public void publish(String topic, Object msg);

    /**
     * 服务结束
     * @return
     */
    public boolean destroy();
}
