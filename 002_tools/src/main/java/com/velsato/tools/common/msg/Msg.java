/*
 * Carries an operation's outcome as a success flag, a message text and an optional data payload.
 * The two-argument constructor leaves data null, and the no-argument constructor lets the object
 * be filled through its setters instead.
 */
package com.velsato.tools.common.msg;

/**
 * @description: 操作结果消息
 */
public class Msg {
    /**
     * 是否成功
     */
    private boolean success;
    /**
     * 提示信息
     */
    private String msg;
    /**
     * 结果数据
     */
    private Object data;

    public Msg() {
    }

    public Msg(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public Msg(boolean success, String msg, Object data) {
        // Delegates so both constructors set the flag and the message the same way, then adds the
        // payload.
        this(success, msg);
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
