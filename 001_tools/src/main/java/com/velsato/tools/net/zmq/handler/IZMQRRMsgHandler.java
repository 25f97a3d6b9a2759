package com.velsato.tools.net.zmq.handler;

/**
 * ZMQ Request/Reply API 具体请求和响应操作的内部逻辑
 */
public interface IZMQRRMsgHandler {
    /**
     * The return value is serialized and sent back as the reply.
     */
    public Object msgHandle(Object msg);
}
