/*
 * Runs TranslateTools against a local stub server, with the app id, token and endpoint bound from
 * properties through a scanned Spring context. The expected output puts a language tag before each
 * input line and ends every line with a newline. Swapping in a stub with another token checks that
 * a signature failure reaches the caller as an unsuccessful Msg.
 */
package com.velsato.tools.common.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.common.msg.Msg;
import com.velsato.tools.stubs.TranslateStubServer;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

class TranslateToolsTest {

    @Configuration
    @ComponentScan("com.velsato.tools")
    @EnableConfigurationProperties
    static class CallerApp {
    }

    @Test
    void translatesThroughConfiguredUrlAndReportsBadSign() throws Exception {
        int port;
        // Opening and closing a socket on port 0 picks a free port for the stub to reuse.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The stub starts with the same app id and token as the properties below, so signatures
        // match.
        TranslateStubServer stub = new TranslateStubServer(port, "app-1", "token-1");
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(CallerApp.class)
                .web(WebApplicationType.NONE)
                .properties("translate.tool.app-id=app-1", "translate.tool.token=token-1",
                        "translate.tool.url=http://127.0.0.1:" + port + TranslateStubServer.PATH)
                .run()) {
            // Two input lines give two tagged output lines.
            Msg ok = TranslateTools.translate("hello\nworld", "en", "de");
            assertTrue(ok.isSuccess());
            assertEquals("[de] hello\n[de] world\n", ok.getData());
            // Without languages given, the reply is tagged zh.
            assertEquals("[zh] 你好\n", TranslateTools.translate("你好").getData());
            // 译文中的加号和百分号原样保留
            assertEquals("[de] 1+1 = 100%\n", TranslateTools.translate("1+1 = 100%", "en", "de").getData());

            // 同一地址换成另一 token 的服务端：签名不再匹配
            stub.stop();
            // Same port and app id but a different token, so a signature made with token-1 no
            // longer matches.
            stub = new TranslateStubServer(port, "app-1", "other-token");
            Msg bad = TranslateTools.translate("hello");
            assertFalse(bad.isSuccess());
            // The failure comes back as an unsuccessful Msg with this text, not as an exception.
            assertEquals("Invalid Sign", bad.getMsg());
        } finally {
            // Stops whichever stub is current, including the replacement.
            stub.stop();
        }
    }
}
