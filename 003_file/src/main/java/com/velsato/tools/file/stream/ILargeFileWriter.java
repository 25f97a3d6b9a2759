/*
 * Contract for streaming rows out: init takes the stream, charset, header names and per-column
 * types, write appends batches of value arrays, and close releases resources.
 */
package com.velsato.tools.file.stream;

import com.velsato.tools.file.stream.utils.DataType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface ILargeFileWriter {

    void init(OutputStream outputStream, String charset, String[] headers, DataType[] dataTypes,
              String fieldSpliter) throws Exception;

    void write(List<Object[]> contentsList) throws Exception;

    void close() throws IOException;
}
