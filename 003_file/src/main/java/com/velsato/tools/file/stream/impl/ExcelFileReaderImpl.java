/*
 * Streams the first sheet of an xlsx file with POI's event-based SAX reader on a background thread
 * and hands rows to the caller in batches. init starts the thread. SheetHandler blocks at element
 * starts, and at ends of elements other than cells and values, while nextElementStart is false.
 * readNext clears the shared objectMapList, sets the batch size, raises the flag and polls every
 * 500 ms. The handler lowers the flag after lineCount rows, or endDocument sets excelFinish. Parse
 * failures are stored in parseException and rethrown from readNext.
 */
package com.velsato.tools.file.stream.impl;

import com.velsato.tools.common.ThreadUtil;
import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.file.stream.ILargeFileReader;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ExcelFileReaderImpl implements ILargeFileReader {
    private Logger logger = Logger.getLogger(ExcelFileReaderImpl.class);
    private String fileName;
    private Map<String, DataType> headFieldsMap;
    private int lineCount = 0;
    /**
     * These volatile flags are written by one thread and read by the other, so changes made on the
     * parse thread are seen by the polling caller and the reverse.
     */
    private volatile boolean nextElementStart = false;
    private OPCPackage pkg;
    private InputStream inputStream;

    private volatile boolean excelFinish = false;
    private volatile boolean isReadFinish = false;
    /** 后台解析线程及其异常 */
    private Thread parseThread;
    private volatile Exception parseException;

    /**
     * Matches the row digits of a cell reference, for example 12 in AB12.
     */
    private static Pattern rowNumberPattern = Pattern.compile("\\d+");

    @Override
    public void init(File file, String charset, Map<String, DataType> headFieldsMap, String fieldSpliter) {
        this.fileName = file.getAbsolutePath();
        this.headFieldsMap = headFieldsMap;
        excelFinish = false;
        parseException = null;

        // Parse the first sheet in the background; the handler waits until readNext asks for rows
        parseThread = new Thread(()->{
            try {
                // pkg and inputStream are assigned on the parse thread. The finally block closes
                // them whether parsing completes or fails.
                pkg = OPCPackage.open(fileName, PackageAccess.READ);
                XSSFReader r = new XSSFReader(pkg);
                SharedStringsTable sst = r.getSharedStringsTable();
                XMLReader parser = fetchSheetParser(sst);

                // Only the first entry from getSheetsData is parsed; other sheets are never read.
                inputStream = r.getSheetsData().next();
                InputSource sheetSource = new InputSource(inputStream);
                parser.parse(sheetSource);
            } catch (Exception e) {
                parseException = e;
                logger.error("初始化异常!!!", e);
            } finally {
                try {
                    close();
                } catch (IOException e) {
                    logger.error("初始化异常!!!", e);
                }
            }
        });
        parseThread.start();
    }

    @Override
    public List<Map<String, Object>> readAll() throws IOException {
        // Asks for one batch of up to 65536 rows, so a larger sheet still needs further readNext
        // calls.
        return readNext(65536);
    }

    @Override
    public List<Map<String, Object>> readNext(int lineCount) throws IOException {
        // Once the end has been detected, this and later calls return null rather than an empty
        // list, and hasNext becomes false.
        if (excelFinish) {
            isReadFinish = true;
            return null;
        }

        // The handler appends to this shared list, so it is emptied before the parser is released
        // for a new batch.
        objectMapList.clear();
        this.lineCount = lineCount;
        nextElementStart = true;

        int retryTimes = 0;
        // Each pass sleeps 500 ms. The wait is abandoned only after more than six passes, about
        // three seconds, and only if the parse thread has died; while that thread is alive the
        // wait continues without limit.
        while (nextElementStart && !this.excelFinish) {
            // 解析线程仍在运行时继续等待，不截断本批数据
            if (++retryTimes > 6 && !parseThread.isAlive()) {
                close();
                break;
            }

            ThreadUtil.sleep(500);
        }
        // An exception from the parse thread reaches the caller here, wrapped with its message and
        // cause.
        if (null != parseException) {
            throw new IOException("Excel文件解析失败：" + parseException.getMessage(), parseException);
        }

        // The sheet counts as finished when a batch is empty or holds a row that produced no
        // entries.
        if (null == objectMapList || objectMapList.size() < 1) {
            excelFinish = true;
        } else {
            for (Map<String, Object> t : objectMapList) {
                if (t.isEmpty()) {
                    excelFinish = true;
                    break;
                }
            }
        }

        isReadFinish = excelFinish;
        // 返回副本，下次读取不会清空本批数据
        return new ArrayList<>(objectMapList);
    }

    @Override
    public boolean hasNext() {
        return !this.isReadFinish;
    }

    @Override
    public void close() throws IOException {
        // close may run on either thread, so both resources are null-checked in case parsing never
        // opened them.
        if (null != pkg) {
            pkg.close();
        }

        if (null != inputStream) {
            inputStream.close();
        }
    }

    private XMLReader fetchSheetParser(SharedStringsTable sst) throws SAXException {
        // External general and parameter entities are switched off on the default SAX reader
        // before the handler is attached.
        XMLReader parser = XMLReaderFactory.createXMLReader();
        // Do not resolve external entities from the sheet XML
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        ContentHandler handler = new SheetHandler(sst);
        parser.setContentHandler(handler);
        return parser;
    }

    /**
     * Filled by the handler on the parse thread and read by readNext once polling ends; its size
     * also feeds the index arithmetic in SheetHandler.
     */
    private List<Map<String, Object>> objectMapList = new ArrayList<>();
    /**
     * Turns SAX events for sheet XML into row maps. Cell texts pile up in cellDataList across the
     * rows of a batch, and the first row supplies the titles.
     */
    private class SheetHandler extends DefaultHandler {
        private SharedStringsTable sst;
        private String lastContents;
        private boolean nextIsString;
        /**
         * Counts data rows in the current batch and is reset to 0 when the batch is full.
         */
        int currRow = 0;
        List<String> cellDataList;
        List<String> titleList;
        /**
         * The r references of the previous and current cells, used to spot skipped columns in a
         * row.
         */
        String lastCellIndex = "";
        String thisCellIndex = "";

        private SheetHandler(SharedStringsTable sst) {
            this.sst = sst;
            cellDataList = new ArrayList<>();
        }

        @Override
        public void startElement(
                String uri,
                String localName,
                String name,
                Attributes attributes) throws SAXException {

            // Parks the parser until readNext asks for rows. cellDataList is cleared while
            // waiting, so the next batch's cell indexes start at 0, in line with the cleared
            // objectMapList.
            while (!nextElementStart) {
                cellDataList.clear();
                ThreadUtil.sleep(100);
            }

            if ("c".equals(name)) {
                String cellType = attributes.getValue("t");
                // A t attribute of s means the v text is an index into the shared strings table,
                // not the value itself.
                nextIsString = cellType != null && "s".equals(cellType);
                thisCellIndex = attributes.getValue("r");
            }

            // Each element starts with an empty text buffer, so characters collects only that
            // element's text.
            lastContents = "";
        }

        /**
         * Holds the trimmed text of the most recent v element until its enclosing c element ends.
         */
        private String lastV = "";

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            if (nextIsString && "v".equals(name)) {
                // Resolves the shared-string index into its text, so lastV stores the string
                // instead of the number.
                int idx = Integer.parseInt(lastContents);
                lastContents = new XSSFRichTextString(sst.getEntryAt(idx)).toString();
            }

            // Fill skipped empty cells with placeholders
            if (!StringUtil.isEmpty(lastCellIndex) && !excelFinish) {
                int gap = checkIndexGap(lastCellIndex, thisCellIndex);
                if (gap > 1 && gap < 50) {
                    for (int i=0; i<gap-1; i++) {
                        cellDataList.add("null");
                    }
                }
            }

            if ("c".equals(name)) {
                String value = lastContents.trim();
                // Blank text becomes a single space so that the cell still occupies its slot in
                // cellDataList.
                value = "".equals(value) ? " " : value;

                // Adds one value per cell: the cell's own text when no v text is pending or it
                // matches, otherwise the pending v text. lastV is reset in both cases.
                if (StringUtil.isEmpty(lastV) || lastV.equals(value)) {
                    cellDataList.add(value);
                    lastV = "";
                }

                if (!StringUtil.isEmpty(lastV) && !lastV.equals(value)) {
                    cellDataList.add(lastV);
                    lastV = "";
                }

            } else if ("v".equals(name)) {
                String value = lastContents.trim();
                value = "".equals(value) ? " " : value;
                lastV = value;

            } else {
                // Ends of row and other structural elements also wait, so no row is completed
                // while the caller is not reading.
                while (!nextElementStart) {
                    ThreadUtil.sleep(100);
                }

                if ("row".equals(name)) {
                    // The first row's cells become the titles and yield no map, so the header does
                    // not count toward the batch.
                    if (null == titleList) {
                        titleList = cellDataList;
                        cellDataList = new ArrayList<>();
                    } else {
                        // When the accumulated cell count is not a multiple of the title count,
                        // null entries are appended before indexing.
                        if (cellDataList.size() % titleList.size() != 0) {
                            for (int i = 0; i < cellDataList.size() % titleList.size(); i++) {
                                cellDataList.add(null);
                            }
                        }

                        Map<String, Object> objMap = new HashMap<>(64);
                        for (int i=0; i<titleList.size(); i++) {
                            String title = titleList.get(i);

                            if (headFieldsMap.containsKey(title)) {
                                DataType et = headFieldsMap.get(title);

                                if (null == et) {
                                    et = DataType.STRING;
                                }

                                // Cells of all rows in the batch share one list, so row r, column
                                // i sits at r times the title count plus i: with 3 titles, the
                                // second row's third column is at index 5.
                                int indexValue = objectMapList.size() * titleList.size() + i;
                                if (null != cellDataList && cellDataList.size() > indexValue) {
                                    String value = cellDataList.get(indexValue);
                                    objMap.put(title, ObjectStringConvert.string2Object(value, et));
                                }
                            }
                        }
                        objectMapList.add(objMap);
                        currRow++;

                        // A full batch lowers the flag, which ends readNext's polling and parks
                        // the parser at its next element.
                        if (currRow >= lineCount) {
                            nextElementStart = false;
                            currRow = 0;
                        }
                    }
                }

            }

            // Saved after every element end, so the gap check compares each cell with the one just
            // before it.
            lastCellIndex = thisCellIndex;
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // SAX may deliver one text node in several chunks, so the text is appended rather than
            // replaced.
            lastContents += new String(ch, start, length);
        }

        /**
         * Column letters count in base 26, A through Z.
         */
        private int defaultCharGap = 26;

        // Distance between the column letters of two cell references in the same row; 0 if the rows differ
        private int checkIndexGap(String indexA, String indexB) {
            // Returns 0 when either reference is empty or the first is longer than the second.
            if (StringUtil.isEmpty(indexA) || StringUtil.isEmpty(indexB) || indexA.length() > indexB.length()) {
                return 0;
            }

            int rowA = 0;
            int rowB = 0;
            Matcher matcherA = rowNumberPattern.matcher(indexA);
            if (matcherA.find()) {
                rowA = Integer.parseInt(matcherA.group());
                // Strips the row digits and leaves the column letters, so AB12 gives row 12 and
                // letters AB.
                indexA = indexA.toUpperCase().replaceAll(rowA + "", "");
            }

            Matcher matcherB = rowNumberPattern.matcher(indexB);
            if (matcherB.find()) {
                rowB = Integer.parseInt(matcherB.group());
                indexB = indexB.toUpperCase().replaceAll(rowB + "", "");
            }

            if (rowA != rowB) {
                return 0;
            }

            int locationA = 0;
            int locationB = 0;
            for (int i=1; i<=indexA.length(); i++) {
                char aChar = indexA.charAt(i-1);
                // Each letter counts from A=1 to Z=26, weighted by powers of 26, so AB is 1*26+2 =
                // 28. C5 and F5 give 3 and 6, a gap of 3.
                locationA += ((aChar - 65)+1) * Math.pow(defaultCharGap, indexA.length() - i);
            }

            for (int i=1; i<=indexB.length(); i++) {
                char bChar = indexB.charAt(i-1);
                locationB += ((bChar - 65)+1) * Math.pow(defaultCharGap, indexB.length() - i);
            }

            return locationB - locationA;
        }

        @Override
        public void endDocument() throws SAXException {
            // Marks the sheet as finished, which stops readNext's polling loop and disables gap
            // filling.
            excelFinish = true;
        }
    }
}
