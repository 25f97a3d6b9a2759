package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQRRRequester;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * IZMQRRRequester implementor
 */
public class ZMQRRRequesterImpl implements IZMQRRRequester {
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
     * 0mq requester instance
     */
    private ZMQ.Socket rrRequester;

    /**
     * @see IZMQRRRequester#init(String, String, int, int)
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds) {
        // Rejects an empty protocol or ip and any port below 1024, creating nothing.
        if (StringUtil.isEmpty(protocol) || StringUtil.isEmpty(ip) || port < 1024) return false;

        if (rrIsServiceAlive) return true;

        this.rrContext = ZMQ.context(1);

        this.rrRequester = this.rrContext.socket(ZMQ.REQ);
        //a request without reply in time must not block the next request
        this.rrRequester.setReqRelaxed(true);
        // Tags each request, so a late reply to an earlier request is dropped instead of being
        // returned for the current one.
        this.rrRequester.setReqCorrelate(true);
        this.rrRequester.setSendTimeOut(timeoutSeconds * 1000);
        this.rrRequester.setReceiveTimeOut(timeoutSeconds * 1000);
        // It connects rather than binds, so the responder may bind to this address later.
        this.rrRequester.connect(protocol + "://" + ip + ":" + port);

        rrIsServiceAlive = true;

        return true;
    }

    /**
     * @see IZMQRRRequester#request(Object)
     */
    public Object request(Object msg) {
        // Returns null before init.
        if (!rrIsServiceAlive || null == this.rrRequester) return null;

        //send request msg
        this.rrRequester.send(ZMQObjectByteUtil.object2Byte(msg), ZMQ.NOBLOCK);

        //wait response
        byte[] recv = this.rrRequester.recv(0);
        // A null here means no reply came within the receive timeout; relaxed mode still allows
        // the next request.
        if (null == recv) return null;

        return ZMQObjectByteUtil.byte2Object(recv);
    }

    /**
     * @see IZMQRRRequester#destroy()
     */
    public boolean destroy() {
        if (!this.rrIsServiceAlive) return false;

        if (null != this.rrRequester) this.rrRequester.close();
        if (null != this.rrContext) this.rrContext.term();

        this.rrIsServiceAlive = false;

        return true;
    }
}
