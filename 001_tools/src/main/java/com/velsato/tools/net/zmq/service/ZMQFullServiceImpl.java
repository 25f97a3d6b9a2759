/*
 * Implements the three ZeroMQ patterns with org.zeromq.ZMQ. Each pattern keeps its own context,
 * sockets and alive flag, so it is initialised and destroyed independently of the others. Each
 * init builds sockets only for the configs that are non-null, so one instance can act as a single
 * side, or as both sides, of a pattern. Payloads pass through ZMQObjectByteUtil.object2Byte and
 * byte2Object. Send and receive calls do nothing, or return null, until the matching init has
 * succeeded, and after the matching destroy.
 */
package com.velsato.tools.net.zmq.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.zmq.IZMQFullService;
import com.velsato.tools.net.zmq.config.ZMQConfig;
import com.velsato.tools.net.zmq.handler.IZMQRRMsgHandler;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import org.zeromq.ZMQ;

/**
 * ZMQ全能型API实现
 */
public class ZMQFullServiceImpl implements IZMQFullService {

    /**
     * RR服务状态
     */
    private boolean rrIsServiceAlive = false;
    /**
     * Created in rr_init and terminated in rr_destroy; both RR sockets live in it.
     */
    private ZMQ.Context rrContext;
    private ZMQ.Socket rrRequester;
    private ZMQ.Socket rrResponder;
    /**
     * PS服务状态
     */
    private boolean psIsServiceAlive = false;
    private ZMQ.Context psContext;
    private ZMQ.Socket psPublisher;
    private ZMQ.Socket psSubscriber;
    /**
     * Kept so that ps_subscribe can strip the topic from incoming frames; it is set only when a
     * subscriber is configured.
     */
    private String psTopic;
    /**
     * PP服务状态
     */
    private boolean ppIsServiceAlive = false;
    private ZMQ.Context ppContext;
    private ZMQ.Socket ppPusher;
    private ZMQ.Socket ppPuller;

    /**
     * RR服务初始化
     * @param requesterConfig
     * @param responderConfig
     * @return
     */
    public boolean rr_init(ZMQConfig requesterConfig, ZMQConfig responderConfig) {

        // At least one side must be configured.
        if (null == requesterConfig && null == responderConfig) {
            return false;
        }

        // A repeat init while the service is alive returns true and ignores the new configs; call
        // rr_destroy first to reconfigure.
        if (this.rrIsServiceAlive) {
            return true;
        }

        // One I/O thread.
        this.rrContext = ZMQ.context(1);
        if (null != requesterConfig) {
            this.rrRequester = rrContext.socket(ZMQ.REQ);
            // 超时未收到应答时，允许继续发送下一个请求
            this.rrRequester.setReqRelaxed(true);
            // Tags each request with an id, so a late reply to an earlier, timed-out request is
            // discarded instead of being read as the answer to the current one.
            this.rrRequester.setReqCorrelate(true);
            // Seconds become milliseconds: 5 gives 5000.
            this.rrRequester.setSendTimeOut(requesterConfig.getTimeoutSeconds() * 1000);
            this.rrRequester.setReceiveTimeOut(requesterConfig.getTimeoutSeconds() * 1000);
            this.rrRequester.connect(requesterConfig.getProtocol() + "://" + requesterConfig.getIp() + ":" + requesterConfig.getPort());
        }

        if (null != responderConfig) {
            this.rrResponder = rrContext.socket(ZMQ.REP);
            this.rrResponder.setSendTimeOut(responderConfig.getTimeoutSeconds() * 1000);
            this.rrResponder.setReceiveTimeOut(responderConfig.getTimeoutSeconds() * 1000);
            this.rrResponder.bind(responderConfig.getProtocol() + "://" + responderConfig.getIp() + ":" + responderConfig.getPort());
        }

        this.rrIsServiceAlive = true;
        return true;
    }

    /**
     * RR服务清理
     * @return
     */
    public boolean rr_destroy() {

        if (!this.rrIsServiceAlive) {
            // Destroying a service that is not alive returns false.
            return false;
        }

        if (null != rrRequester) {
            // Sockets are closed before the context is terminated, because term() waits until
            // every socket in the context has been closed.
            rrRequester.close();
            rrRequester = null;
        }

        if (null != rrResponder) {
            rrResponder.close();
            rrResponder = null;
        }

        if (null != rrContext) {
            rrContext.term();
        }

        this.rrIsServiceAlive = false;
        return true;
    }

    /**
     * RR请求
     * @param msg
     * @return
     */
    public Object rr_request(Object msg) {
        if (!this.rrIsServiceAlive || null == rrRequester) {
            return null;
        }

        // 发送请求并等待返回
        rrRequester.send(ZMQObjectByteUtil.object2Byte(msg), ZMQ.DONTWAIT);
        byte[] recv = rrRequester.recv(0);
        if(null != recv) {
            return ZMQObjectByteUtil.byte2Object(recv);
        }

        return null;
    }

    /**
     * RR响应
     * @param responder
     */
    public void rr_responde(IZMQRRMsgHandler responder) {
        if (!this.rrIsServiceAlive || null == rrResponder) {
            return;
        }

        // Handles exactly one request per call and waits up to the receive timeout, so a server
        // calls this in a loop.
        byte[] recv = rrResponder.recv(0);
        if (null == recv) {
            return;
        }

        // A REP socket must reply before its next recv, so the handler's result is sent back at
        // once.
        rrResponder.send(ZMQObjectByteUtil.object2Byte(responder.msgHandle(ZMQObjectByteUtil.byte2Object(recv))), ZMQ.DONTWAIT);
    }

    /**
     * PS服务初始化
     * @param publisherConfig
     * @param subscriberConfig
     * @param topicFilter
     * @return
     */
    public boolean ps_init(ZMQConfig publisherConfig, ZMQConfig subscriberConfig, String topicFilter) {

        if (null == publisherConfig && null == subscriberConfig) {
            return false;
        }

        // A topic filter is required even when only a publisher is configured.
        if (StringUtil.isEmpty(topicFilter)) {
            return false;
        }

        if (this.psIsServiceAlive) {
            return true;
        }

        this.psContext = ZMQ.context(1);
        if (null != publisherConfig) {
            this.psPublisher = psContext.socket(ZMQ.PUB);
            this.psPublisher.setSendTimeOut(publisherConfig.getTimeoutSeconds() * 1000);
            this.psPublisher.setReceiveTimeOut(publisherConfig.getTimeoutSeconds() * 1000);
            this.psPublisher.bind(publisherConfig.getProtocol() + "://" + publisherConfig.getIp() + ":" + publisherConfig.getPort());
        }

        if (null != subscriberConfig) {
            this.psSubscriber = psContext.socket(ZMQ.SUB);
            this.psSubscriber.setSendTimeOut(subscriberConfig.getTimeoutSeconds() * 1000);
            this.psSubscriber.setReceiveTimeOut(subscriberConfig.getTimeoutSeconds() * 1000);
            this.psSubscriber.connect(subscriberConfig.getProtocol() + "://" + subscriberConfig.getIp() + ":" + subscriberConfig.getPort());
            // Subscribes by byte prefix: the filter "news" accepts the topics "news" and
            // "news.sport".
            this.psSubscriber.subscribe(topicFilter.getBytes());
            this.psTopic = topicFilter;
        }

        this.psIsServiceAlive = true;
        return true;
    }

    /**
     * PS服务清理
     * @return
     */
    public boolean ps_destroy() {

        if (!this.psIsServiceAlive) {
            return false;
        }

        if (null != psSubscriber) {
            psSubscriber.close();
            psSubscriber = null;
        }

        if (null != psPublisher) {
            psPublisher.close();
            psPublisher = null;
        }

        if (null != psContext) {
            psContext.term();
        }

        this.psIsServiceAlive = false;
        return true;
    }

    /**
     * PS广播
     * @param topic
     * @param msg
     */
    public void ps_publish(String topic, Object msg) {
        if (!this.psIsServiceAlive || null == psPublisher || StringUtil.isEmpty(topic)) {
            return;
        }

        // 拼接主题和消息
        byte[] topicBytes = topic.getBytes();
        byte[] msgBytes = ZMQObjectByteUtil.object2Byte(msg);
        // Builds one frame of topic bytes followed by message bytes. For example, a 2-byte topic
        // and 10 message bytes give 12 bytes, with the message starting at index 2.
        byte[] sendBytes = new byte[topicBytes.length + msgBytes.length];
        for (int i = 0; i < sendBytes.length; i++) {
            if (i < topicBytes.length) {
                sendBytes[i] = topicBytes[i];
            }
            else {
                sendBytes[i] = msgBytes[i - topicBytes.length];
            }
        }

        // 广播
        this.psPublisher.send(sendBytes, ZMQ.DONTWAIT);
    }

    /**
     * PS订阅
     * @return
     */
    public Object ps_subscribe() {
        if (!this.psIsServiceAlive || null == psSubscriber) {
            return null;
        }

        // 等待广播
        byte[] recv = psSubscriber.recv(0);
        // recv yields null on timeout.
        if (null == recv || StringUtil.isEmpty(this.psTopic)) {
            return null;
        }

        // 去除主题
        byte[] topicBytes = this.psTopic.getBytes();
        // A frame no longer than the filter has no message after the topic.
        if(null == topicBytes || recv.length <= topicBytes.length) {
            return null;
        }

        // 主题可比订阅过滤串长，消息体从序列化流头(0xACED)开始
        int start = topicBytes.length;
        // With filter "news" and topic "news.sport", start begins at 4 and stops at 10, where the
        // message bytes begin. If no marker is found, start stops at recv.length - 1.
        while (start + 1 < recv.length && !(recv[start] == (byte) 0xAC && recv[start + 1] == (byte) 0xED)) {
            start++;
        }
        byte[] resBytes = new byte[recv.length - start];
        for(int i = 0; i < resBytes.length; i++) {
            resBytes[i] = recv[i + start];
        }

        return ZMQObjectByteUtil.byte2Object(resBytes);
    }

    /**
     * PP服务初始化
     * @param pusherConfig
     * @param pullerConfig
     * @return
     */
    public boolean pp_init(ZMQConfig pusherConfig, ZMQConfig pullerConfig) {

        if (null == pusherConfig && null == pullerConfig) {
            return false;
        }

        if (this.ppIsServiceAlive) {
            return true;
        }

        this.ppContext = ZMQ.context(1);
        if (null != pusherConfig) {
            this.ppPusher = ppContext.socket(ZMQ.PUSH);
            this.ppPusher.setSendTimeOut(pusherConfig.getTimeoutSeconds() * 1000);
            this.ppPusher.setReceiveTimeOut(pusherConfig.getTimeoutSeconds() * 1000);
            // As with RR, the pusher binds and the puller connects.
            this.ppPusher.bind(pusherConfig.getProtocol() + "://" + pusherConfig.getIp() + ":" + pusherConfig.getPort());
        }

        if (null != pullerConfig) {
            this.ppPuller = ppContext.socket(ZMQ.PULL);
            this.ppPuller.setSendTimeOut(pullerConfig.getTimeoutSeconds() * 1000);
            this.ppPuller.setReceiveTimeOut(pullerConfig.getTimeoutSeconds() * 1000);
            this.ppPuller.connect(pullerConfig.getProtocol() + "://" + pullerConfig.getIp() + ":" + pullerConfig.getPort());
        }

        this.ppIsServiceAlive = true;
        return true;
    }

    /**
     * PP服务清理
     * @return
     */
    public boolean pp_destroy() {

        if (!this.ppIsServiceAlive) {
            return false;
        }

        if (null != ppPusher) {
            ppPusher.close();
            ppPusher = null;
        }

        if (null != ppPuller) {
            ppPuller.close();
            ppPuller = null;
        }

        if (null != ppContext) {
            ppContext.term();
        }

        this.ppIsServiceAlive = false;
        return true;
    }

    /**
     * PP推送
     * @param msg
     */
    public void pp_push(Object msg) {
        if (!this.ppIsServiceAlive || null == ppPusher) {
            return;
        }

        // DONTWAIT makes send return at once instead of waiting when no puller can take the
        // message.
        ppPusher.send(ZMQObjectByteUtil.object2Byte(msg), ZMQ.DONTWAIT);
    }

    /**
     * PP拉取
     * @return
     */
    public Object pp_pull() {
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
}
