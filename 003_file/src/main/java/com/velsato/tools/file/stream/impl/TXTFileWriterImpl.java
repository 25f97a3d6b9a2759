/*
 * Writes rows as delimited text lines. init wraps the stream in a charset-aware BufferedWriter and
 * writes the header line. write turns each row into strings with ObjectStringConvert and appends
 * one line per row, flushing after each batch. close closes the writer and the stream. Every
 * field, the last included, is followed by fieldSpliter.
 */
package com.velsato.tools.file.stream.impl;

import com.velsato.tools.file.stream.ILargeFileWriter;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class TXTFileWriterImpl implements ILargeFileWriter {

    private BufferedWriter bufferedWriter;
    private OutputStream outputStream;
    /**
     * 数据类型数组
     */
    private DataType[] dataTypes;
    /**
     * 字段分隔符 用于分隔写入的每行数据
     */
    private String fieldSpliter;

    /**
     * Lines always end with "\n", whatever the platform.
     */
    private static final String LINE_ENDER = "\n";

    @Override
    public void init(OutputStream outputStream, String charset, String[] headers, DataType[] dataTypes, String fieldSpliter) throws Exception {
        this.outputStream = outputStream;
        this.dataTypes = dataTypes;
        this.fieldSpliter = fieldSpliter;
        this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, charset));

        StringBuilder headersCombine = new StringBuilder();
        for (String head : headers) {
            // With headers {"id","name"} and ",", the header line becomes "id,name,\n" because of
            // the trailing separator.
            headersCombine.append(head).append(fieldSpliter);
        }
        write(headersCombine + LINE_ENDER);
    }

    @Override
    public void write(List<Object[]> contentsList) throws IOException {
        for (Object[] objArr : contentsList) {
            String[] strArr = ObjectStringConvert.objectArray2String(objArr, this.dataTypes);
            // Rows that the converter turns into null are skipped and produce no line at all.
            if (null == strArr) {
                continue;
            }

            StringBuilder forWrite = new StringBuilder();
            for (String str : strArr) {
                forWrite.append(str).append(this.fieldSpliter);
            }
            write(forWrite + LINE_ENDER);
        }

        // Flushing once per batch pushes all of its lines to the stream without flushing per line.
        bufferedWriter.flush();
    }

    /**
     * 缓冲到输出流中
     *
     * @param contents 要写入的文本
     */
    private void write(String contents) throws IOException {
        bufferedWriter.write(contents);
    }

    @Override
    public void close() throws IOException {

        // Closing the writer first flushes any buffered text into outputStream.
        bufferedWriter.close();
        outputStream.close();
    }

}
