package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQPSPublisher;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * IZMQPSPublisher implementor
 */
public class ZMQPSPublisherImpl implements IZMQPSPublisher {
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
     * 0mq publisher instance
     */
    private ZMQ.Socket psPublisher;

    /**
     * @see IZMQPSPublisher#init(String, String, int, int)
     */
    public boolean init(String protocol, String ip, int port, int timeoutSeconds) {
        // Rejects an empty protocol or ip and any port below 1024 before creating a context, so a
        // failed init leaves nothing to destroy.
        if (StringUtil.isEmpty(protocol) || StringUtil.isEmpty(ip) || port < 1024) return false;

        // A second init on a live instance returns true and keeps the first bind, ignoring the new
        // arguments.
        if (psIsServiceAlive) return true;

        this.psContext = ZMQ.context(1);

        this.psPublisher = this.psContext.socket(ZMQ.PUB);
        // Timeouts are given in seconds and converted to milliseconds, e.g. 5 becomes 5000.
        this.psPublisher.setSendTimeOut(timeoutSeconds * 1000);
        this.psPublisher.setReceiveTimeOut(timeoutSeconds * 1000);
        this.psPublisher.bind(protocol + "://" + ip + ":" + port);

        psIsServiceAlive = true;

        return true;
    }

    /**
     * @see IZMQPSPublisher#publish(String, Object)
     */
    public void publish(String topic, Object msg) {
        if (!psIsServiceAlive || null == this.psPublisher || StringUtil.isEmpty(topic)) return;

        //build zmq publisher msg: topic bytes followed by the serialized msg
        byte[] topicBytes = topic.getBytes();
        byte[] msgBytes = ZMQObjectByteUtil.object2Byte(msg);
        byte[] sendBytes = new byte[topicBytes.length + msgBytes.length];
        // Example: a 3-byte topic and a 10-byte message give a 13-byte frame, with the message
        // starting at index 3.
        for (int i = 0; i < sendBytes.length; i++)
            if (i + 1 <= topicBytes.length)
                sendBytes[i] = topicBytes[i];
            else
                sendBytes[i] = msgBytes[i - topicBytes.length];

        // NOBLOCK makes the send return at once instead of waiting.
        this.psPublisher.send(sendBytes, ZMQ.NOBLOCK);
    }

    /**
     * @see IZMQPSPublisher#destroy()
     */
    public boolean destroy() {
        if (!psIsServiceAlive) return false;

        if (null != this.psPublisher) this.psPublisher.close();
        // The socket is closed before term, because term waits until every socket of the context
        // is closed.
        if (null != this.psContext) this.psContext.term();

        psIsServiceAlive = false;

        return true;
    }
}
