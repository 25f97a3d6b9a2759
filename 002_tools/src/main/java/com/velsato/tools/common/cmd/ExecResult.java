/*
 * Pairs a finished process's exit value with its merged standard and error output, as
 * ExecUtil.runCommand builds it; the no-argument constructor leaves exitValue 0 and result null
 * until they are set.
 */
package com.velsato.tools.common.cmd;

/**
 * @description: 命令执行结果
 */
public class ExecResult {
    /**
     * 进程退出值
     */
    private int exitValue;
    /**
     * 进程输出（标准输出与错误输出合并）
     */
    private String result;

    public ExecResult() {
    }

    public ExecResult(int exitValue, String result) {
        this.exitValue = exitValue;
        this.result = result;
    }

    public int getExitValue() {
        return exitValue;
    }

    public void setExitValue(int exitValue) {
        this.exitValue = exitValue;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
