/*
 * Reads a CSV file through CsvReader in batches. The first record becomes the title list, and each
 * later record becomes a map keyed by those titles. Only titles present in headFieldsMap are kept,
 * and their values are converted by ObjectStringConvert according to the mapped DataType. The
 * reader position, currRowCount (0 until the header is consumed) and titleList persist between
 * calls, so each readNext continues where the previous one stopped. hasNext turns false only after
 * a call returns an empty list.
 */
package com.velsato.tools.file.stream.impl;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.velsato.tools.file.stream.ILargeFileReader;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSVFileReaderImpl implements ILargeFileReader {
    private InputStream inputStream;
    private Map<String, DataType> headFieldsMap;
    private CsvReader csvReader;
    private int currRowCount = 0;
    private List<String> titleList;
    private boolean isReadFinish = false;

    @Override
    public void init(File file, String charset, Map<String, DataType> headFieldsMap, String fieldSpliter)
            throws FileNotFoundException {
        inputStream = new FileInputStream(file);
        this.headFieldsMap = headFieldsMap;
        // The separator is fixed at a comma. The charset name is upper-cased before lookup, and
        // Charset.forName throws for a name it does not recognise.
        csvReader = new CsvReader(inputStream, ',', Charset.forName(charset.toUpperCase()));
        // Resetting the row counter and clearing the titles lets the same instance be
        // re-initialised on another file and read that file's header afresh.
        currRowCount = 0;
        if (null != titleList) {
            titleList.clear();
        }
    }

    @Override
    public List<Map<String, Object>> readAll() throws IOException {
        // A limit of -1 means no limit, because the stop test in readNext only applies when
        // lineCount is greater than 0, so every remaining record is read.
        return readNext(-1);
    }

    @Override
    public List<Map<String, Object>> readNext(int lineCount) throws IOException {
        List<Map<String, Object>> objArrList = new ArrayList<>();

        int startCount = 0;
        boolean lineCountFlag = true;
        while (lineCountFlag) {
            if (!csvReader.readRecord()) {
                lineCountFlag = false;
                continue;
            }

            String[] oneLineRecord = csvReader.getValues();

            // The first record holds the column titles
            if (currRowCount == 0) {
                for (String s : oneLineRecord) {
                    if (null == titleList) {
                        titleList = new ArrayList<>();
                    }
                    titleList.add(s);
                }
                currRowCount ++;
                continue;
            }

            if (null != oneLineRecord) {
                Map<String, Object> objMap = parseOneRecord(oneLineRecord);
                objArrList.add(objMap);
            }

            currRowCount++;
            startCount++;
            // With lineCount 2 the loop stops right after the second data record; with 0 or a
            // negative value it runs until readRecord returns false at end of file.
            lineCountFlag = !(lineCount > 0 && startCount >= lineCount);
        }

        // Only an empty batch marks the end, so after the last non-empty batch hasNext is still
        // true and one more call, returning an empty list, is needed.
        if (objArrList.isEmpty()) {
            isReadFinish = true;
        }

        return objArrList;
    }

    @Override
    public boolean hasNext() {
        return !this.isReadFinish;
    }

    @Override
    public void close() throws IOException {
        csvReader.close();
        inputStream.close();
    }

    /**
     * Walks the titles by position. Titles missing from headFieldsMap are skipped, and fields
     * beyond the title count are ignored. With titles [Country, Population], a map holding only
     * Population and the record [China, 5], the result holds just Population with 5 converted.
     */
    private Map<String, Object> parseOneRecord(String[] oneLineRecord) {
        Map<String, Object> objMap = new HashMap<>(16);
        for (int index = 0; index < titleList.size(); index++) {
            String title = titleList.get(index);

            if (headFieldsMap.containsKey(title)) {
                DataType dataType = headFieldsMap.get(title);

                if (null == dataType) {
                    // A title mapped to null is still kept and falls back to STRING conversion.
                    dataType = DataType.STRING;
                }

                // 字段数少于标题数时，缺少的字段为空
                String value = index < oneLineRecord.length ? oneLineRecord[index] : null;
                objMap.put(title, ObjectStringConvert.string2Object(value, dataType));
            }
        }

        return objMap;
    }

    /**
     * Builds a type map that keeps only a URL column, read as STRING, for use as headFieldsMap.
     */
    public static Map<String, DataType> fetchDocDataTypes() {
        Map<String, DataType> dtMap = new HashMap<>(4);
        dtMap.put("URL", DataType.STRING);
        return dtMap;
    }

    @Deprecated
    public static void writeTestCSV(String file) throws IOException {
        CsvWriter wr = new CsvWriter(new FileWriter(file), ',');
        String[] content = null;
        for (int i = 0; i < 100; i++) {
            if (i == 0) {
                content = new String[4];
                content[0] = "Country";
                content[1] = "Population";
                content[2] = "Percent";
                content[3] = "CreateTime";
                wr.writeRecord(content);
            } else {
                content = new String[4];
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                content[0] = "China";
                content[1] = i + "";
                content[2] = "99.76";
                content[3] = timestamp;
                wr.writeRecord(content);
            }
        }
        wr.close();
    }
}
