/*
 * Pairs each ZMQ role with its counterpart on a free loopback port and checks delivery. The tests
 * cover request/reply with a timed-out request, publish/subscribe with topic filtering, push/pull
 * ordering, and the same three patterns through the combined full service configured by ZMQConfig.
 * They also check init failures for a few ports, an empty host and an empty topic, and round-trip
 * an object through the byte utility.
 */
package com.velsato.tools.net.zmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.net.zmq.config.ZMQConfig;
import com.velsato.tools.net.zmq.service.ZMQFullServiceImpl;
import com.velsato.tools.net.zmq.service.ZMQPPPullerImpl;
import com.velsato.tools.net.zmq.service.ZMQPPPusherImpl;
import com.velsato.tools.net.zmq.service.ZMQPSPublisherImpl;
import com.velsato.tools.net.zmq.service.ZMQPSSubscriberImpl;
import com.velsato.tools.net.zmq.service.ZMQRRRequesterImpl;
import com.velsato.tools.net.zmq.service.ZMQRRResponderImpl;
import com.velsato.tools.net.zmq.util.ZMQObjectByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class ZMQServiceTest {

    private static int freePort() throws Exception {
        // Returns the port the OS picked and closes the socket, so that ZMQ can then bind the
        // port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static ZMQConfig config(int port) {
        ZMQConfig c = new ZMQConfig();
        c.setProtocol("tcp");
        c.setIp("127.0.0.1");
        c.setPort(port);
        c.setTimeoutSeconds(1);
        return c;
    }

    /** 订阅/拉取端连接建立前发出的消息会丢失：重复发送直到收到第一条 */
    private static Object firstReceived(Runnable send, Callable<Object> receive) throws Exception {
        // At most 20 send-then-receive rounds; the first non-null value received is returned, or
        // null if all 20 come back empty.
        for (int i = 0; i < 20; i++) {
            send.run();
            Object got = receive.call();
            if (null != got) {
                return got;
            }
        }
        return null;
    }

    @Test
    void requestReply() throws Exception {
        int port = freePort();
        ZMQRRResponderImpl responder = new ZMQRRResponderImpl();
        ZMQRRRequesterImpl requester = new ZMQRRRequesterImpl();
        assertTrue(responder.init("tcp", "127.0.0.1", port, 5));
        // No response thread is running yet, so the first request gets no reply within the
        // one-second timeout.
        assertTrue(requester.init("tcp", "127.0.0.1", port, 1));
        // 未及时应答的请求超时后，请求端仍可发送下一个请求
        assertNull(requester.request("lost"));
        // Two responses are served, one for the earlier lost request and one for ping, and join
        // waits until both have run.
        Thread t = new Thread(() -> {
            responder.response(msg -> "echo:" + msg);
            responder.response(msg -> "echo:" + msg);
        });
        t.start();
        assertEquals("echo:ping", requester.request("ping"));
        t.join();
        assertTrue(requester.destroy());
        assertTrue(responder.destroy());
        // A second destroy returns false, and a request after destroy returns null.
        assertFalse(responder.destroy());
        assertNull(requester.request("after destroy"));
        // Init reports failure with false rather than throwing, here for a requester on port 80
        // and a responder with an empty host.
        assertFalse(new ZMQRRRequesterImpl().init("tcp", "127.0.0.1", 80, 1));
        assertFalse(new ZMQRRResponderImpl().init("tcp", "", port, 1));
    }

    @Test
    void publishSubscribeDeliversOnlyTheTopicWithTopicStripped() throws Exception {
        int port = freePort();
        ZMQPSPublisherImpl publisher = new ZMQPSPublisherImpl();
        ZMQPSSubscriberImpl subscriber = new ZMQPSSubscriberImpl();
        assertTrue(publisher.init("tcp", "127.0.0.1", port, 1));
        assertTrue(subscriber.init("tcp", "127.0.0.1", port, 1, "news"));
        // Each round publishes a sport message and then a news one; the subscriber filters on
        // news, so only headline arrives, and the topic is not part of the received value.
        Object got = firstReceived(() -> {
            publisher.publish("sport", "goal");
            publisher.publish("news", "headline");
        }, subscriber::subscribe);
        assertEquals("headline", got);
        // A lone message on an unsubscribed topic is filtered out, so subscribe returns null.
        publisher.publish("sport", "goal");
        assertNull(subscriber.subscribe());
        assertTrue(subscriber.destroy());
        assertTrue(publisher.destroy());
        // An empty topic makes subscriber init return false.
        assertFalse(new ZMQPSSubscriberImpl().init("tcp", "127.0.0.1", port, 1, ""));
    }

    @Test
    void pushPullKeepsOrder() throws Exception {
        int port = freePort();
        ZMQPPPusherImpl pusher = new ZMQPPPusherImpl();
        ZMQPPPullerImpl puller = new ZMQPPPullerImpl();
        assertTrue(pusher.init("tcp", "127.0.0.1", port, 1));
        assertTrue(puller.init("tcp", "127.0.0.1", port, 1));
        // ready is resent until the puller is connected; after that the three pushed integers
        // arrive in the order 1, 2, 3.
        assertEquals("ready", firstReceived(() -> pusher.push("ready"), puller::pull));
        for (int i = 1; i <= 3; i++) {
            pusher.push(i);
        }
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(puller.pull(), puller.pull(), puller.pull()));
        assertTrue(puller.destroy());
        assertTrue(pusher.destroy());
        assertFalse(new ZMQPPPusherImpl().init("tcp", "127.0.0.1", 1023, 1));
    }

    @Test
    void fullServiceRequestReplyPublishSubscribePushPull() throws Exception {
        ZMQFullServiceImpl server = new ZMQFullServiceImpl();
        ZMQFullServiceImpl client = new ZMQFullServiceImpl();
        ZMQConfig rr = config(freePort());
        ZMQConfig ps = config(freePort());
        ZMQConfig pp = config(freePort());
        // The non-null config picks the role. For request/reply the second argument makes a
        // responder (the server) and the first a requester (the client). For pub/sub and push/pull
        // the first argument publishes or pushes and the second subscribes or pulls.
        assertTrue(server.rr_init(null, rr));
        assertTrue(client.rr_init(rr, null));
        // No responder is running yet, so this request times out with null.
        assertNull(client.rr_request(0));
        Thread t = new Thread(() -> {
            // Messages travel as objects: 21 arrives as an Integer and is doubled to 42, and the
            // two responses cover the earlier timed-out request as well as this one.
            server.rr_responde(msg -> ((Integer) msg) * 2);
            server.rr_responde(msg -> ((Integer) msg) * 2);
        });
        t.start();
        assertEquals(42, client.rr_request(21));
        t.join();

        assertTrue(server.ps_init(ps, null, "t1"));
        assertTrue(client.ps_init(null, ps, "t1"));
        assertEquals("hello", firstReceived(() -> {
            server.ps_publish("t2", "other");
            server.ps_publish("t1", "hello");
        }, client::ps_subscribe));

        assertTrue(server.pp_init(pp, null));
        assertTrue(client.pp_init(null, pp));
        assertEquals("first", firstReceived(() -> server.pp_push("first"), client::pp_pull));

        // Each && chain stops at the first false, so each destroy must succeed for the later ones
        // to run.
        assertTrue(client.rr_destroy() && client.ps_destroy() && client.pp_destroy());
        assertTrue(server.rr_destroy() && server.ps_destroy() && server.pp_destroy());
        // Destroying again returns false; init with both configs null, or with an empty topic,
        // fails.
        assertFalse(server.rr_destroy());
        assertFalse(server.rr_init(null, null));
        assertFalse(server.ps_init(ps, null, ""));
    }

    @Test
    void objectBytesRoundTripAndMain() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("k", 7);
        // A HashMap survives object2Byte followed by byte2Object and compares equal to the
        // original.
        assertEquals(map, ZMQObjectByteUtil.byte2Object(ZMQObjectByteUtil.object2Byte(map)));

        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped to capture what main prints, and the finally block restores it
        // even if main throws.
        System.setOut(new PrintStream(captured, true));
        try {
            ZMQObjectByteUtil.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // main 中的字节不是序列化数据，反序列化失败打印 null
        assertEquals("null", captured.toString().trim());
    }
}
