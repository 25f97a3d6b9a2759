/*
 * The PUSH side of push/pull on its own: init binds a local endpoint, push sends one message
 * converted to bytes without waiting, and destroy closes the socket and context. The same input
 * checks and alive flag as the puller gate each call.
 */
package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQPPPusher;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * ZMQ Push/Pull API PUSH类实现
 */
public class ZMQPPPusherImpl implements IZMQPPPusher {

    /**
     * PP服务状态
     */
    private boolean ppIsServiceAlive = false;
    private ZMQ.Context ppContext;
    private ZMQ.Socket ppPusher;

    /**
     * 初始化
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds) {

        // Port numbers below 1024 are refused, and init returns false.
        if (StringUtil.isEmpty(protocol) || StringUtil.isEmpty(ip) || port < 1024) {
            return false;
        }

        if (this.ppIsServiceAlive) {
            return true;
        }

        this.ppContext = ZMQ.context(1);
        this.ppPusher = ppContext.socket(ZMQ.PUSH);
        this.ppPusher.setSendTimeOut(timeoutSeconds * 1000);
        this.ppPusher.setReceiveTimeOut(timeoutSeconds * 1000);
        // If bind throws, for example because the address is already in use, the socket and
        // context are released and the exception is rethrown. The alive flag stays false, so init
        // can be tried again.
        try {
            this.ppPusher.bind(protocol + "://" + ip + ":" + port);
        } catch (RuntimeException e) {
            // 绑定失败时释放已创建的socket和context
            this.ppPusher.close();
            this.ppContext.term();
            throw e;
        }

        this.ppIsServiceAlive = true;
        return true;
    }

    /**
     * PP推送
     * @param msg
     */
    public void push(Object msg) {
        if (!this.ppIsServiceAlive || null == ppPusher) {
            return;
        }

        // DONTWAIT makes the send return at once instead of waiting for a puller.
        ppPusher.send(ZMQObjectByteUtil.object2Byte(msg), ZMQ.DONTWAIT);
    }

    /**
     * PP服务清理
     * @return
     */
    public boolean destroy() {

        if (!this.ppIsServiceAlive) {
            return false;
        }

        if (null != ppPusher) {
            // The socket must be closed before term(), which otherwise waits for it.
            ppPusher.close();
        }

        if (null != ppContext) {
            ppContext.term();
        }

        this.ppIsServiceAlive = false;
        return true;
    }
}
