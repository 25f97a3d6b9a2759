/*
 * Builds and sends a one-part MIME email. The subject and body come from a MailMessage, while the
 * sender address, recipients and login come from the static config in MailSenderConfigStatic. The
 * two public methods choose plain-text or HTML content. Each turns any exception into false and
 * prints the stack trace, and the private sendMail does the real work.
 * MailSenderConfigStatic.mailServerConfig must already be set before any send, because every
 * address and credential is read from it.
 */
package com.velsato.tools.email;

import com.velsato.tools.email.vo.MailAuthenticator;
import com.velsato.tools.email.vo.MailMessage;
import com.velsato.tools.email.vo.MailVo;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

//邮件发送者，核心邮件发送类
public class MailSender {

    //发送普通文本邮件
    public static boolean sendTextMail(MailMessage mailMessage) {
        try {
            return sendMail(mailMessage, "text");
        } catch (Exception e) {
            e.printStackTrace();
            // false covers both a thrown exception and the case where sendMail returns false
            // because no recipients are configured.
            return false;
        }
    }

    //发送html内容邮件
    public static boolean sendHtmlMail(MailMessage mailMessage) {
        try {
            return sendMail(mailMessage, "html");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only after Transport.send finishes. It returns false without sending when the
     * configured recipient list is null or empty. Any other failure is thrown to the public
     * wrappers.
     */
    private static boolean sendMail(MailMessage mailMessage, String sendType) throws Exception {
        boolean isSuccess = false;
        MailVo mailVO = new MailVo();
        mailVO.setContent(mailMessage.getContent());
        // validate is forced to true, so the check below always passes and the session always gets
        // an authenticator built from the configured username and password.
        mailVO.setValidate(true);
        mailVO.setSubject(mailMessage.getTitle());
        MailAuthenticator authenticator = null;
        Properties pro = mailVO.getProperties();
        if (mailVO.isValidate()) {
            authenticator = new MailAuthenticator(MailSenderConfigStatic.mailServerConfig.getUserName(), MailSenderConfigStatic.mailServerConfig.getPassword());

        }
        // The authenticator gives the login to the mail server when the server asks for it, using
        // the properties supplied by MailVo.
        Session sendMailSession = Session.getInstance(pro, authenticator);

        Message mimeMessage = new MimeMessage(sendMailSession);
        Address from = new InternetAddress(MailSenderConfigStatic.mailServerConfig.getFromAddress());

        mimeMessage.setFrom(from);

        List<String> toAddressList = MailSenderConfigStatic.mailServerConfig.getToAddress();
        if (null != toAddressList && toAddressList.size() > 0) {

            InternetAddress[] toAddress = new InternetAddress[toAddressList.size()];

            for (int i = 0; i < toAddressList.size(); i++) {
                toAddress[i] = new InternetAddress(toAddressList.get(i));

            }
            mimeMessage.setRecipients(Message.RecipientType.TO, toAddress);
            // The subject is sent as a UTF-8 Base64 ("B") encoded word, so non-ASCII titles
            // survive in the header.
            mimeMessage.setSubject(MimeUtility.encodeText(mailVO.getSubject(), "utf-8", "B"));

            mimeMessage.setSentDate(new Date());

            Multipart mainPart = new MimeMultipart();
            BodyPart bodyPart = new MimeBodyPart();
            // Only "html" and "text" set content. Any other value falls to default and leaves the
            // body part's content unset.
            switch (sendType) {
                case "html":
                    bodyPart.setContent(mailVO.getContent(), "text/html; charset=utf-8");
                    break;
                case "text":
                    bodyPart.setContent(mailVO.getContent(), "text/plain; charset=utf-8");
                    break;
                default:
                    break;
            }

            mainPart.addBodyPart(bodyPart);

            mimeMessage.setContent(mainPart);
            // Failures here are thrown as exceptions, which sendTextMail and sendHtmlMail turn
            // into false.
            Transport.send(mimeMessage);
            isSuccess = true;
        }
        return isSuccess;
    }
}
