package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQRRResponder;
import com.velsato.tools.net.zmq.handler.IZMQRRMsgHandler;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * IZMQRRResponder implementor
 */
public class ZMQRRResponderImpl implements IZMQRRResponder {
    /**
     * request/response service state flag,
     * if it was set to true, then the request/response service is alive, otherwise, it wasn't started
     */
    private boolean rrIsServiceAlive = false;

    /**
     * request/response context instance
     */
    private ZMQ.Context rrContext;

    /**
     * 0mq responder instance
     */
    private ZMQ.Socket rrResponder;

    /**
     * @see IZMQRRResponder#init(String, String, int, int)
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds) {
        // Rejects an empty protocol or ip and any port below 1024, creating nothing.
        if (StringUtil.isEmpty(protocol) || StringUtil.isEmpty(ip) || port < 1024) return false;

        if (rrIsServiceAlive) return true;

        this.rrContext = ZMQ.context(1);

        this.rrResponder = this.rrContext.socket(ZMQ.REP);
        this.rrResponder.setSendTimeOut(timeoutSeconds * 1000);
        this.rrResponder.setReceiveTimeOut(timeoutSeconds * 1000);
        // The responder binds and requesters connect to this address.
        this.rrResponder.bind(protocol + "://" + ip + ":" + port);

        this.rrIsServiceAlive = true;

        return true;
    }

    /**
     * @see IZMQRRResponder#response(IZMQRRMsgHandler)
     */
    public void response(IZMQRRMsgHandler responder) {
        // Each call handles at most one request; callers loop to keep serving.
        if (!rrIsServiceAlive || null == this.rrResponder) return;

        //wait request
        byte[] recv = this.rrResponder.recv(0);
        // On a receive timeout it returns without replying; otherwise exactly one reply, the
        // serialized handler result, is sent.
        if (null == recv) return;

        //send response
        this.rrResponder.send(ZMQObjectByteUtil.object2Byte(responder.msgHandle(ZMQObjectByteUtil.byte2Object(recv))), ZMQ.NOBLOCK);
    }

    /**
     * @see IZMQRRResponder#destroy()
     */
    public boolean destroy() {
        if (!this.rrIsServiceAlive) return false;

        if (null != this.rrResponder) this.rrResponder.close();
        // The socket is closed before term, which waits for open sockets of the context.
        if (null != this.rrContext) this.rrContext.term();

        this.rrIsServiceAlive = false;

        return true;
    }
}
