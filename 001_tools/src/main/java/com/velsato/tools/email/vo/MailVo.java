/*
 * Carries a mail subject, body and authentication flag, and builds JavaMail session properties
 * from the statically held mail server configuration.
 */
package com.velsato.tools.email.vo;

import com.velsato.tools.common.config.MailServerConfig;
import com.velsato.tools.email.MailSenderConfigStatic;

import java.util.Properties;

//发送邮件所需的信息
public class MailVo {

    //邮件主题
    private String subject;

    //邮件正文
    private String content;

    //是否需要身份验证
    private boolean validate = false;

    //邮件会话属性：取自已配置的邮件服务器
    public Properties getProperties() {
        // The static config is read on every call, so it must be filled before this runs; if it is
        // still null, the calls below throw NullPointerException.
        MailServerConfig config = MailSenderConfigStatic.mailServerConfig;
        Properties p = new Properties();
        p.put("mail.smtp.host", config.getHost());
        // The port is stored as a string because Properties.getProperty returns null for values
        // that are not strings.
        p.put("mail.smtp.port", String.valueOf(config.getPort()));
        // mail.smtp.auth follows the validate flag, which is false unless setValidate(true) was
        // called.
        p.put("mail.smtp.auth", validate ? "true" : "false");
        return p;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }
}
