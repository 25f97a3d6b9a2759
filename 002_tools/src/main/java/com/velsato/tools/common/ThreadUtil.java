/*
 * Sleeps the current thread without a checked exception; an interrupt ends the sleep early and
 * sets the thread's interrupt flag again, so callers can still see it.
 */
package com.velsato.tools.common;

/**
 * @description: 线程工具类
 */
public class ThreadUtil {

    /**
     * 当前线程休眠，被中断时保留中断标志并返回
     *
     * @param millis 毫秒数
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
