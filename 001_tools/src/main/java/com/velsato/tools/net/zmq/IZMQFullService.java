/*
 * One facade over three ZeroMQ messaging patterns: request/reply (rr_), publish/subscribe (ps_)
 * and push/pull (pp_), each with its own init, destroy, send and receive calls on Object messages.
 */
package com.velsato.tools.net.zmq;

import com.velsato.tools.net.zmq.config.ZMQConfig;
import com.velsato.tools.net.zmq.handler.IZMQRRMsgHandler;

/**
 * ZMQ全能型API
 */
public interface IZMQFullService {

    // Request/Reply API
    public boolean rr_init(ZMQConfig requesterConfig, ZMQConfig responderConfig);
    public boolean rr_destroy();
    public Object rr_request(Object msg);
    public void rr_responde(IZMQRRMsgHandler responder);

    // Pub/Sub API
    public boolean ps_init(ZMQConfig publisherConfig, ZMQConfig subscriberConfig, String topicFilter);
    public boolean ps_destroy();
    public void ps_publish(String topic, Object msg);
    /**
     * Takes no topic; the filter is fixed when ps_init is called.
     */
    public Object ps_subscribe();

    // Push/Pull API
    public boolean pp_init(ZMQConfig pusherConfig, ZMQConfig pullerConfig);
    public boolean pp_destroy();
    public void pp_push(Object msg);
    public Object pp_pull();
}
