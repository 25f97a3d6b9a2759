package com.velsato.tools.net.zmq;

/**
 * ZMQ Push/Pull API PULL类
 */
public interface IZMQPPPuller {

    /**
     * 初始化操作，连接远端
     * 同时启动PULL操作，系统自动接收远端PUSH数据，并缓存到队列
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds);

    /**
     * 从缓存中读取PUSH过来的数据，会自动移除读取出来的数据
     * @return
     */
    public Object pull();

    /**
     * 服务结束
     * @return
     */
    public boolean destroy();
}
