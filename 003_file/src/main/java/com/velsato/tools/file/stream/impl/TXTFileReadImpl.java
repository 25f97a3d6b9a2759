/*
 * Reads a delimited text file page by page into maps from column title to converted value. init
 * opens a charset-aware reader and resets the counters. The first non-empty line read becomes the
 * title list, and each later non-empty line is split and passed to parseOneRecord, which keeps
 * only the titles present in headFieldsMap. readNext stops after lineCount data rows, or reads to
 * the end when lineCount is 0 or less; readAll passes -1. hasNext turns false only after a
 * readNext call returns no rows, so callers loop until they get an empty page.
 */
package com.velsato.tools.file.stream.impl;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.file.stream.ILargeFileReader;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TXTFileReadImpl implements ILargeFileReader {

    /**
     * 输入流
     */
    private InputStream inputStream;
    /**
     * The reader that actually supplies lines; inputStream is opened separately but is closed
     * alongside it in close.
     */
    private BufferedReader bufferedReader;
    /**
     * 标题数据类型
     */
    private Map<String, DataType> headFieldsMap;
    /**
     * 当前已读取的条目数
     */
    private int currRowCount = 0;
    /**
     * 标题列表
     */
    private List<String> titleList;
    /**
     * 读取一行的分隔符 用于分隔读取的每行数据
     */
    private String fieldSpliter;
    /**
     * 是否读取完成
     */
    private boolean isReadFinish = false;

    /**
     * 初始化一个txt的读取通道
     *
     * @param file           文本文件
     * @param charset        读取文本的字符集
     * @param headFieldsMap  需要读取的标题及其数据类型，文件第一行作为标题
     * @param fieldSpliter   读取每一行数据后如何分多个字段。通常为逗号或者\t
     */
    @Override
    public void init(File file, String charset, Map<String, DataType> headFieldsMap, String fieldSpliter) throws Exception {
        inputStream = new FileInputStream(file);
        this.headFieldsMap = headFieldsMap;
        this.bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        this.fieldSpliter = fieldSpliter;
        currRowCount = 0;
        isReadFinish = false;

        // Clearing the titles prevents a second file from appending its header to the first file's
        // titles.
        if (null != titleList) {
            titleList.clear();
        }
    }

    @Override
    public List<Map<String, Object>> readAll() throws IOException {
        return readNext(-1);
    }

    @Override
    public List<Map<String, Object>> readNext(int lineCount) throws IOException {
        String line;

        List<Map<String, Object>> objArrList = new ArrayList<>();
        // 按行读取
        int startCount = 0;
        boolean lineCountFlag = true;
        // lineCountFlag is tested before readLine, so once the page is full no further line is
        // consumed and lost.
        while (lineCountFlag && (line = bufferedReader.readLine()) != null) {
            if (!StringUtil.isEmpty(line)) {
                // 保留末尾的空字段
                String[] oneLineRecord = line.split(fieldSpliter, -1);
                if (currRowCount == 0) {
                    for (String field : oneLineRecord) {
                        if (null == titleList) {
                            titleList = new ArrayList<>();
                        }
                        titleList.add(field);
                    }
                    currRowCount++;
                } else {
                    Map<String, Object> objMap = parseOneRecord(oneLineRecord);
                    objArrList.add(objMap);
                    currRowCount++;

                    startCount++;
                    // With lineCount 100, reading stops right after the 100th data row; 0 or -1
                    // never stops early.
                    lineCountFlag = !(lineCount > 0 && startCount >= lineCount);
                }
            } else {
                // 空行跳过，继续读取后面的数据
                continue;
            }
        }

        // A page that returns rows leaves hasNext true even at end of file; the following call
        // returns an empty list and sets the finished flag.
        if (objArrList.isEmpty()) {
            isReadFinish = true;
        }

        return objArrList;
    }

    @Override
    public boolean hasNext() {
        return !isReadFinish;
    }

    @Override
    public void close() throws IOException {
        bufferedReader.close();
        inputStream.close();
    }

    /**
     * 将一条数据，进行初步转化处理（这里需要做标题数据类型相关的转化）
     *
     * @param oneLineRecord 一行数据按分隔符拆分后的字段
     * @return 标题到转换后数据的映射
     */
    private Map<String, Object> parseOneRecord(String[] oneLineRecord) {
        // Columns are matched by position: field i belongs to title i. A line must have at least
        // as many fields as there are titles, and any extra fields are ignored.
        Map<String, Object> objMap = new HashMap<>(64);

        for (int index = 0; index < titleList.size(); index++) {
            String title = titleList.get(index);
            // Titles missing from headFieldsMap are dropped; a title mapped to null is kept and
            // converted as STRING.
            if (headFieldsMap.containsKey(title)) {
                DataType dataType = headFieldsMap.get(title);
                if (null == dataType) {
                    // 默认以字符串方式输出
                    dataType = DataType.STRING;
                }
                String value = oneLineRecord[index];
                objMap.put(title, ObjectStringConvert.string2Object(value, dataType));
            }
        }

        return objMap;
    }

    /**
     * 生成文档的文件结构
     * 注意：这里不会设置所有的字段，只设置文件用到的字段
     *
     * @return 字段名到数据类型的映射
     */
    public static Map<String, DataType> fetchDocDataTypes() {
        // Returns a new map that holds only the URL column as STRING, ready to pass to init as
        // headFieldsMap.
        Map<String, DataType> dtMap = new HashMap<>(4);
        dtMap.put("URL", DataType.STRING);

        return dtMap;
    }

}
