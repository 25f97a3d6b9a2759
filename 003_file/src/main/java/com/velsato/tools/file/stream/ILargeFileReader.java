/*
 * Contract for reading a large file in batches of row maps keyed by column title and typed by
 * headFieldsMap: init first, then readNext while hasNext, then close.
 */
package com.velsato.tools.file.stream;

import com.velsato.tools.file.stream.utils.DataType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ILargeFileReader {

    void init(File file, String charset, Map<String, DataType> headFieldsMap, String fieldSpliter)
            throws Exception;

    List<Map<String, Object>> readAll() throws Exception;

    List<Map<String, Object>> readNext(int lineCount) throws Exception;

    boolean hasNext();

    void close() throws IOException;
}
