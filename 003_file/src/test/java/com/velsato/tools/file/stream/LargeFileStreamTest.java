/*
 * Round-trips five typed rows through each writer and reader pair (CSV, tab-separated text, XML,
 * Excel), then probes edge cases of single readers. A writer is used as init, one or more write
 * calls, then close. A reader is used as init, then hasNext with readNext pages or one readAll,
 * then close. Rows come back as maps from column name to a value already converted to the DataType
 * declared for that column.
 */
package com.velsato.tools.file.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.file.stream.impl.CSVFileReaderImpl;
import com.velsato.tools.file.stream.impl.CSVFileWriterImpl;
import com.velsato.tools.file.stream.impl.ExcelFileReaderImpl;
import com.velsato.tools.file.stream.impl.ExcelFileWriterImpl;
import com.velsato.tools.file.stream.impl.TXTFileReadImpl;
import com.velsato.tools.file.stream.impl.TXTFileWriterImpl;
import com.velsato.tools.file.stream.impl.XMLFileReaderImpl;
import com.velsato.tools.file.stream.impl.XMLFileWriterImpl;
import com.velsato.tools.file.stream.utils.DataType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LargeFileStreamTest {

    /**
     * These are parallel arrays: the column at index i has the DataType at the same index, and
     * fields() pairs them up.
     */
    private static final String[] HEADERS = {"name", "born", "stamp", "count", "ratio"};
    private static final DataType[] TYPES = {DataType.STRING, DataType.DATE, DataType.DATETIME, DataType.INTEGER, DataType.DOUBLE};

    @TempDir
    Path dir;

    /**
     * A new list is built on each call, so every caller gets its own rows. For i = 3 the row is
     * name3, 2020-01-03, 2021-02-03 04:05:03, 30 and 3.25, with dates parsed in the default time
     * zone.
     */
    private static List<Object[]> rows() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 1; i <= 5; i++) {
            rows.add(new Object[]{"name" + i, day.parse("2020-01-0" + i), time.parse("2021-02-03 04:05:0" + i), i * 10, i + 0.25});
        }
        return rows;
    }

    private static Map<String, DataType> fields() {
        // A LinkedHashMap keeps the columns in the order of HEADERS.
        Map<String, DataType> fields = new LinkedHashMap<String, DataType>();
        for (int i = 0; i < HEADERS.length; i++) {
            fields.put(HEADERS[i], TYPES[i]);
        }
        return fields;
    }

    /** 写入5行后，以每页2行分页读取、再整体读取，二者都须与写入的数据一致 */
    private void roundTrip(String fileName, ILargeFileWriter writer, Supplier<ILargeFileReader> readers, String spliter)
            throws Exception {
        File file = dir.resolve(fileName).toFile();
        writer.init(new FileOutputStream(file), "UTF-8", HEADERS, TYPES, spliter);
        // Two write calls of three and two rows check that batches append across calls before
        // close.
        writer.write(rows().subList(0, 3));
        writer.write(rows().subList(3, 5));
        writer.close();
        // Kept to prove at the end that neither reader changed the file.
        byte[] written = Files.readAllBytes(file.toPath());

        List<Map<String, Object>> expected = new ArrayList<Map<String, Object>>();
        for (Object[] row : rows()) {
            // Plain HashMaps are used so equality compares only keys and values, whatever map
            // class the readers return.
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < HEADERS.length; i++) {
                map.put(HEADERS[i], row[i]);
            }
            expected.add(map);
        }

        // The supplier gives a fresh reader for each pass, so the paged read and the full read
        // share no state.
        ILargeFileReader reader = readers.get();
        reader.init(file, "UTF-8", fields(), spliter);
        List<Map<String, Object>> paged = new ArrayList<Map<String, Object>>();
        List<Integer> pageSizes = new ArrayList<Integer>();
        // Pages are read until hasNext turns false. With five rows and pages of at most two, the
        // first page must be full.
        while (reader.hasNext()) {
            List<Map<String, Object>> page = reader.readNext(2);
            assertTrue(page.size() <= 2, fileName);
            paged.addAll(page);
            pageSizes.add(page.size());
        }
        reader.close();
        assertEquals(expected, paged, fileName);
        assertEquals(2, (int) pageSizes.get(0), fileName);

        ILargeFileReader all = readers.get();
        all.init(file, "UTF-8", fields(), spliter);
        // readAll is copied into an ArrayList so that list equality applies whatever collection it
        // returns.
        assertEquals(expected, new ArrayList<Map<String, Object>>(all.readAll()), fileName);
        all.close();
        assertArrayEquals(written, Files.readAllBytes(file.toPath()), fileName + " changed by reading");
    }

    @Test
    void csv() throws Exception {
        roundTrip("data.csv", new CSVFileWriterImpl(), CSVFileReaderImpl::new, ",");
    }

    @Test
    void txt() throws Exception {
        roundTrip("data.txt", new TXTFileWriterImpl(), TXTFileReadImpl::new, "\t");
    }

    @Test
    void xml() throws Exception {
        // The writer gets the root and record element names, while the reader gets only the record
        // name. XML and Excel take no separator, so null is passed.
        roundTrip("data.xml", new XMLFileWriterImpl("RECS", "REC"), () -> new XMLFileReaderImpl("REC"), null);
    }

    @Test
    void excel() throws Exception {
        roundTrip("data.xlsx", new ExcelFileWriterImpl(), ExcelFileReaderImpl::new, null);
    }

    private File text(String name, String content) throws Exception {
        File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    void csvShortLineAndFailingStream() throws Exception {
        CSVFileReaderImpl reader = new CSVFileReaderImpl();
        // The line only lacks the count field, which comes back null, and 3 becomes the Integer 3.
        // Columns of fields() that are not in the header, such as ratio, are absent from the maps.
        reader.init(text("short.csv", "name,count\nonly\nfull,3\n"), "UTF-8", fields(), ",");
        assertEquals(Arrays.asList(row("name", "only", "count", null), row("name", "full", "count", 3)), reader.readAll());
        reader.close();

        // 写入失败(写入器已关闭)时向调用方报错
        CSVFileWriterImpl writer = new CSVFileWriterImpl();
        writer.init(new ByteArrayOutputStream(), "UTF-8", HEADERS, TYPES, ",");
        writer.close();
        assertThrows(IOException.class, () -> writer.write(rows()));
    }

    @Test
    void txtTrailingEmptyFieldBlankLineAndReinit() throws Exception {
        // The file holds a header, a row whose last field is empty, a blank line and a full row.
        // The empty ratio reads as null, the blank line yields no row, and 0.5 becomes a Double.
        // Two rounds on one instance check that init after close starts over.
        File file = text("gaps.txt", "name\tcount\tratio\nfirst\t1\t\n\nsecond\t2\t0.5\n");
        TXTFileReadImpl reader = new TXTFileReadImpl();
        for (int round = 0; round < 2; round++) {
            reader.init(file, "UTF-8", fields(), "\t");
            assertTrue(reader.hasNext());
            assertEquals(Arrays.asList(row("name", "first", "count", 1, "ratio", null),
                    row("name", "second", "count", 2, "ratio", 0.5)), reader.readAll());
            assertTrue(reader.readNext(5).isEmpty());
            assertFalse(reader.hasNext());
            reader.close();
        }
    }

    @Test
    void xmlTagsOnOwnLinesAndRepeatedValues() throws Exception {
        // Each value sits on its own line between its tags. "\n7\n" reads as "7", which stays a
        // String for name and is converted to 7 for count.
        File file = text("lines.xml", "<RECS>\n<REC>\n<name>\n7\n</name>\n<count>\n7\n</count>\n</REC>\n</RECS>\n");
        XMLFileReaderImpl reader = new XMLFileReaderImpl("REC");
        reader.init(file, "UTF-8", fields(), null);
        assertEquals(Collections.singletonList(row("name", "7", "count", 7)), reader.readAll());
    }

    @Test
    void excelBeyondOldRowLimitAndBrokenFile() throws Exception {
        File file = dir.resolve("big.xlsx").toFile();
        ExcelFileWriterImpl writer = new ExcelFileWriterImpl();
        writer.init(new FileOutputStream(file), "UTF-8", new String[]{"count"}, new DataType[]{DataType.INTEGER}, null);
        List<Object[]> rows = new ArrayList<Object[]>();
        // 70000 rows is more than the 65536 rows an .xls sheet can hold, so the batch needs the
        // .xlsx format; the last row read must carry 70000.
        for (int i = 1; i <= 70000; i++) {
            rows.add(new Object[]{i});
        }
        writer.write(rows);
        writer.close();
        ExcelFileReaderImpl reader = new ExcelFileReaderImpl();
        reader.init(file, "UTF-8", fields(), null);
        List<Map<String, Object>> read = reader.readNext(70000);
        assertEquals(70000, read.size());
        assertEquals(row("count", 70000), read.get(69999));

        ExcelFileReaderImpl broken = new ExcelFileReaderImpl();
        // init on a file that is not a workbook does not fail; the IOException comes from the
        // first readNext.
        broken.init(text("broken.xlsx", "not a workbook"), "UTF-8", fields(), null);
        assertThrows(IOException.class, () -> broken.readNext(10));
    }

    @Test
    void xmlReaderMainPrintsRepairedElement() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard output is captured as UTF-8 to keep the Chinese text intact and is restored in
        // finally so later tests print normally.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            XMLFileReaderImpl.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Exactly one element, with its text in a CDATA section, may be printed; trim drops the
        // line end.
        assertEquals("<主要作者><![CDATA[ 张三\ue543]]></主要作者>", captured.toString("UTF-8").trim());
    }
}
