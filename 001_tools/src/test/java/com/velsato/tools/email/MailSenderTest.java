/*
 * Runs the mail sender end to end against an in-process SMTP server. The test picks a free port,
 * starts the server with one account and boots a minimal non-web Spring context whose mail.server
 * properties point at that server. It then sends a text message and an HTML message through the
 * static MailSender methods and inspects what was received. Finally it empties the recipient list
 * and checks that sending fails without delivering anything.
 */
package com.velsato.tools.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velsato.tools.email.vo.MailMessage;

import java.net.ServerSocket;
import java.util.ArrayList;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

class MailSenderTest {

    /**
     * Boot class for the test context; it only enables component scanning of the tools package and
     * binding of configuration properties.
     */
    @Configuration
    @ComponentScan("com.velsato.tools")
    @EnableConfigurationProperties
    static class CallerApp {
    }

    @Test
    void sendsTextAndHtmlMailThroughTheConfiguredServer() throws Exception {
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // which the SMTP server then binds.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The account set here matches the user-name, password and from-address properties given
        // to the context below.
        greenMail.setUser("sender@velsato.test", "mailer", "s3cret");
        greenMail.start();
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(CallerApp.class)
                .web(WebApplicationType.NONE)
                .properties("mail.server.host=127.0.0.1", "mail.server.port=" + port,
                        "mail.server.user-name=mailer", "mail.server.password=s3cret",
                        "mail.server.from-address=sender@velsato.test",
                        "mail.server.to-address=a@velsato.test,b@velsato.test")
                .run()) {
            MailMessage text = new MailMessage();
            text.setTitle("状态报告");
            text.setContent("all good");
            assertTrue(MailSender.sendTextMail(text));
            MailMessage html = new MailMessage();
            html.setTitle("page");
            html.setContent("<b>bold</b>");
            assertTrue(MailSender.sendHtmlMail(html));

            MimeMessage[] received = greenMail.getReceivedMessages();
            // Four messages arrive because each of the two sends goes to two recipients, and
            // GreenMail keeps one copy per recipient, so received[3] is the HTML copy for the
            // second recipient.
            assertEquals(4, received.length);
            MimeMessage first = received[0];
            assertEquals("状态报告", first.getSubject());
            assertArrayEquals(new Address[]{new InternetAddress("sender@velsato.test")}, first.getFrom());
            assertArrayEquals(new Address[]{new InternetAddress("a@velsato.test"), new InternetAddress("b@velsato.test")},
                    first.getAllRecipients());
            // The body is multipart, so the text sits in the first body part rather than directly
            // in the message content.
            MimeMultipart textBody = (MimeMultipart) first.getContent();
            assertTrue(textBody.getBodyPart(0).isMimeType("text/plain"));
            assertEquals("all good", textBody.getBodyPart(0).getContent());
            MimeMessage last = received[3];
            assertEquals("page", last.getSubject());
            MimeMultipart htmlBody = (MimeMultipart) last.getContent();
            assertTrue(htmlBody.getBodyPart(0).isMimeType("text/html"));
            assertEquals("<b>bold</b>", htmlBody.getBodyPart(0).getContent());

            // Emptying the recipient list in the shared static config makes the next send return
            // false, and the count staying at 4 shows that nothing was delivered.
            MailSenderConfigStatic.mailServerConfig.setToAddress(new ArrayList<String>());
            assertFalse(MailSender.sendTextMail(text));
            assertEquals(4, greenMail.getReceivedMessages().length);
        } finally {
            greenMail.stop();
        }
    }
}
