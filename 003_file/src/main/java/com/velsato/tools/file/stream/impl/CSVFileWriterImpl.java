/*
 * Writes CSV through CsvWriter with a comma separator. init stores the types and writes the header
 * row at once. Each write converts every Object[] to strings against the stored DataType array,
 * then flushes after the whole batch. close closes the writer and then the caller's stream.
 */
package com.velsato.tools.file.stream.impl;

import com.csvreader.CsvWriter;
import com.velsato.tools.file.stream.ILargeFileWriter;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class CSVFileWriterImpl implements ILargeFileWriter {
    private CsvWriter wr;
    private OutputStream outputStream;
    private DataType[] dataTypes;

    @Override
    public void init(OutputStream outputStream, String charset, String[] headers, DataType[] dataTypes,
                     String fieldSpliter) throws IOException {
        this.outputStream = outputStream;
        this.dataTypes = dataTypes;
        wr = new CsvWriter(outputStream, ',', Charset.forName(charset.toUpperCase()));
        // The header row goes out as the first record during init, before any data batch, and it
        // is not flushed until the first write or close.
        write(headers);
    }

    @Override
    public void write(List<Object[]> contentsList) throws IOException {
        for (Object[] objArr : contentsList) {
            // Conversion uses the dataTypes array given to init, so every row must line up with
            // that column order.
            write(ObjectStringConvert.objectArray2String(objArr, dataTypes));
        }

        // Flushing once per batch rather than per row keeps the written data current without a
        // flush for every record.
        wr.flush();
    }

    private void write(String[] contents) throws IOException {
        wr.writeRecord(contents);
    }

    @Override
    public void close() throws IOException {
        wr.close();
        outputStream.close();
    }
}
