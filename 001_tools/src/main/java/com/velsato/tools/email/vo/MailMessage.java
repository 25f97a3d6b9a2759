/*
 * Holds the title and body text of one outgoing mail as plain mutable properties; nothing is
 * checked, so either may be null.
 */
package com.velsato.tools.email.vo;

//待发送的邮件内容
public class MailMessage {

    //邮件标题
    private String title;

    //邮件正文
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
