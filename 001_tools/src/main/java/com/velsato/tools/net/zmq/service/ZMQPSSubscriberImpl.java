package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQPSSubscriber;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * IZMQPSSubscriber implementor
 */
public class ZMQPSSubscriberImpl implements IZMQPSSubscriber {
    /**
     * publish/subscribe service state flag,
     * if it was set to true, then the publish/subscribe service is alive, otherwise, it wasn't started
     */
    private boolean psIsServiceAlive = false;

    /**
     * publish/subscribe context instance
     */
    private ZMQ.Context psContext;

    /**
     * 0mq subscriber instance
     */
    private ZMQ.Socket psSubscriber;

    /**
     * zmq subscriber topic
     */
    private String psTopic;

    /**
     * @see IZMQPSSubscriber#init(String, String, int, int, String)
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds, String topicFilter) {
        // Unlike the publisher, the subscriber also needs a non-empty topicFilter.
        if (StringUtil.isEmpty(protocol)
                || StringUtil.isEmpty(ip)
                || port < 1024
                || StringUtil.isEmpty(topicFilter))
            return false;

        if (psIsServiceAlive) return true;

        this.psContext = ZMQ.context(1);

        this.psSubscriber = this.psContext.socket(ZMQ.SUB);
        this.psSubscriber.setSendTimeOut(timeoutSeconds * 1000);
        this.psSubscriber.setReceiveTimeOut(timeoutSeconds * 1000);
        this.psSubscriber.connect(protocol + "://" + ip + ":" + port);
        // The socket delivers only messages whose leading bytes match topicFilter.
        this.psSubscriber.subscribe(topicFilter.getBytes());

        // Kept so that subscribe can skip the topic prefix of each received frame.
        this.psTopic = topicFilter;

        psIsServiceAlive = true;

        return true;
    }

    /**
     * @see IZMQPSSubscriber#subscribe()
     */
    public Object subscribe() {
        // Returns null before init; otherwise the receive below waits up to the receive timeout
        // and yields null when it expires.
        if (!psIsServiceAlive || null == this.psSubscriber) return null;

        //receive publish/subscribe msg
        byte[] recv = this.psSubscriber.recv(0);

        //param validate
        if (null == recv || StringUtil.isEmpty(this.psTopic)) return null;

        //build response msg: strip the topic prefix
        byte[] topicBytes = this.psTopic.getBytes();
        // A frame shorter than the filter returns null.
        if (null == topicBytes || recv.length < topicBytes.length) return null;

        //the topic may be longer than the filter: the msg starts at the serialization header (0xACED)
        int start = topicBytes.length;
        while (start + 1 < recv.length && !(recv[start] == (byte) 0xAC && recv[start + 1] == (byte) 0xED)) start++;

        // Example: with a 3-byte filter and a 10-byte frame whose header sits at index 5, the
        // result holds 5 bytes. With no header found, start ends at the last byte.
        byte[] resBytes = new byte[recv.length - start];

        for (int i = 0; i < resBytes.length; i++) resBytes[i] = recv[i + start];

        return ZMQObjectByteUtil.byte2Object(resBytes);
    }

    /**
     * @see IZMQPSSubscriber#destroy()
     */
    public boolean destroy() {
        if (!psIsServiceAlive) return false;

        if (null != this.psSubscriber) this.psSubscriber.close();
        if (null != this.psContext) this.psContext.term();

        psIsServiceAlive = false;

        return true;
    }
}
