package com.velsato.tools.net.zmq;

/**
 * ZMQ Pub/Sub API SUBSCRIBER类
 */
public interface IZMQPSSubscriber {

    /**
     * 初始化操作，连接到远端PUBLISHER
     * 同时启动监听操作，接受远端广播的数据
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @param topicFilter
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds, String topicFilter);

    /**
     * 订阅消息
     * @return
     */
    public Object subscribe();

    /**
     * 服务结束
     * @return
     */
    public boolean destroy();
}
