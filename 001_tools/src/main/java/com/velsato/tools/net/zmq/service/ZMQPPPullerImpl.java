/*
 * The PULL side of push/pull on its own: init connects to a pusher's endpoint, pull waits for one
 * message and turns it back into an Object, and destroy closes the socket and context. The alive
 * flag makes a repeat init return true and makes pull return null outside the init–destroy window.
 */
package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQPPPuller;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * ZMQ Push/Pull API PULL类实现
 */
public class ZMQPPPullerImpl implements IZMQPPPuller {

    /**
     * PP服务状态
     */
    private boolean ppIsServiceAlive = false;
    private ZMQ.Context ppContext;
    private ZMQ.Socket ppPuller;

    /**
     * 初始化
     * @param protocol
     * @param ip
     * @param port
     * @param timeoutSeconds
     * @return
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds) {

        // Ports below 1024 are rejected; for example, port 80 returns false.
        if (StringUtil.isEmpty(protocol) || StringUtil.isEmpty(ip) || port < 1024) {
            return false;
        }

        // A repeat init keeps the existing connection and ignores the new arguments.
        if (this.ppIsServiceAlive) {
            return true;
        }

        this.ppContext = ZMQ.context(1);
        this.ppPuller = ppContext.socket(ZMQ.PULL);
        this.ppPuller.setSendTimeOut(timeoutSeconds * 1000);
        this.ppPuller.setReceiveTimeOut(timeoutSeconds * 1000);
        this.ppPuller.connect(protocol + "://" + ip + ":" + port);

        this.ppIsServiceAlive = true;
        return true;
    }

    /**
     * PP拉取
     * @return
     */
    public Object pull() {
        if (!this.ppIsServiceAlive || null == ppPuller) {
            return null;
        }

        // 拉取
        byte[] recv = ppPuller.recv(0);
        if (null == recv) {
            return null;
        }

        return ZMQObjectByteUtil.byte2Object(recv);
    }

    /**
     * PP服务清理
     * @return
     */
    public boolean destroy() {

        if (!this.ppIsServiceAlive) {
            return false;
        }

        if (null != ppPuller) {
            // The socket reference is not cleared, but pull is gated by the alive flag after
            // destroy.
            ppPuller.close();
        }

        if (null != ppContext) {
            ppContext.term();
        }

        this.ppIsServiceAlive = false;
        return true;
    }
}
