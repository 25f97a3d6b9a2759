/*
 * Turns a one-based page number and page size into a zero-based offset.
 */
package com.velsato.tools.common.pagination;

/**
 * @description: 分页工具类
 */
public class PagedUtil {

    public static int getStartIndex(int pageIndex, int pageSize) {
        return (pageIndex - 1) * pageSize;
    }
}
