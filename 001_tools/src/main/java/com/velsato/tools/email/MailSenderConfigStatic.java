/*
 * A Spring component that copies its injected MailServerConfig into a public static field. Static
 * code such as MailSender can then read mail settings without being a bean itself.
 */
package com.velsato.tools.email;

import com.velsato.tools.common.config.MailServerConfig;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
//邮件服务器配置静态类
public class MailSenderConfigStatic {
    @Autowired
    //邮件服务器配置
    private MailServerConfig mail;

    //邮件服务器配置静态结果，供其他类调用
    public static MailServerConfig mailServerConfig;
    /**
     * Runs after autowiring, so the static field stays null until Spring has created this bean.
     */
    @PostConstruct
    void init() {
        mailServerConfig = mail;
    }
}
