package com.velsato.tools.net.zmq;

import com.velsato.tools.net.zmq.handler.IZMQRRMsgHandler;

/**
 * ZMQ Request/Reply API REPLY类
 */
public interface IZMQRRResponder {

    /**
     * 初始化，绑定本地响应端口
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds);

    /**
     * 执行响应
     * @param responder
     */
    public void response(IZMQRRMsgHandler responder);

    /**
     * 服务结束
     * @return
     */
    public boolean destroy();
}
