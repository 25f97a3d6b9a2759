/*
 * Checks two network helpers against real endpoints. The first test downloads from a local HTTP
 * server into a temporary folder and checks the file name and bytes. The second compares the
 * reported local IP with the addresses listed by the network interfaces.
 */
package com.velsato.tools.net.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetUtilsTest {

    @Test
    void downloadsUrlIntoFolderUnderRandomName(@TempDir Path folder) throws Exception {
        final byte[] body = new byte[3000];
        // Byte i is i*7 cut to 8 bits (i=37 gives 259, stored as 3), so truncated or shifted
        // content fails the byte comparison.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        // Port 0 lets the OS choose; the real port is read back with getAddress when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/files/report", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/photo.png";
            String saved = NetUtils.getUrlSourceToPath(url, folder.toString() + File.separator);
            File file = new File(saved);
            // The saved name is 32 lowercase hex characters plus the extension of the last URL
            // segment, and the file lands directly in the given folder, which is passed with a
            // trailing separator.
            assertTrue(file.getName().matches("[0-9a-f]{32}\\.png"), file.getName());
            assertTrue(file.getParentFile().equals(folder.toFile()));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            // 地址末段没有扩展名时，保存为不带后缀的文件
            File plain = new File(NetUtils.getUrlSourceToPath(url.replace("/img/photo.png", "/files/report"),
                    folder.toString() + File.separator));
            assertTrue(plain.getName().matches("[0-9a-f]{32}"), plain.getName());
            assertArrayEquals(body, Files.readAllBytes(plain.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void localIpIsANonLoopbackIpv4Address() throws Exception {
        List<String> candidates = new ArrayList<String>();
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                // Only non-loopback IPv4 addresses count, so the helper must return one of these;
                // on a machine that has none, the test cannot pass.
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    candidates.add(address.getHostAddress());
                }
            }
        }
        String ip = NetUtils.getLocalIP();
        assertTrue(candidates.contains(ip), ip + " not in " + candidates);
    }
}
