/*
 * Supplies fixed SMTP login credentials to a JavaMail session: the user name and password given to
 * the constructor are returned each time the session asks for authentication.
 */
package com.velsato.tools.email.vo;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

//邮件服务器登录验证
public class MailAuthenticator extends Authenticator {

    private String userName;

    private String password;

    public MailAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
