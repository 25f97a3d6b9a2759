/*
 * Streams rows into a single-sheet xlsx workbook. init creates the workbook and sheet and writes
 * the header row. write appends each content array as one row, typing each cell by its column's
 * DataType. close serializes the whole workbook to the stream and removes its temporary files, so
 * calls must go init, then any number of write, then close once.
 */
package com.velsato.tools.file.stream.impl;

import com.velsato.tools.file.stream.ILargeFileWriter;
import com.velsato.tools.file.stream.utils.DataType;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelFileWriterImpl implements ILargeFileWriter {

    /**
     * 输出流
     */
    private OutputStream outputStream = null;
    /**
     * 数据类型数组
     */
    private DataType[] dataTypes;
    /**
     * excel操作上下文
     */
    private SXSSFWorkbook wb;
    /**
     * The only sheet, created in init; writeRow casts it to SXSSFSheet so it can flush rows by
     * hand.
     */
    private Sheet sh;
    /**
     * 数据行号
     */
    private int rowIndex = 0;

    @Override
    public void init(OutputStream outputStream, String charset, String[] headers, DataType[] dataTypes, String fieldSpliter) throws Exception {
        // Reset so that an instance that is initialised again starts at the top of its new sheet.
        rowIndex = 0;
        this.outputStream = outputStream;
        this.dataTypes = dataTypes;
        // A window size of -1 turns off automatic flushing, so rows stay in memory until writeRow
        // calls flushRows.
        wb = new SXSSFWorkbook(-1);
        sh = wb.createSheet();
        // The header is written with null dataTypes, so every header cell falls back to STRING.
        writeRow(headers, null);
    }

    @Override
    public void write(List<Object[]> contentsList) throws Exception {
        for (Object[] rowContents : contentsList) {
            writeRow(rowContents, this.dataTypes);
        }
    }

    private void writeRow(Object[] contents, DataType[] dataTypes) throws Exception {
        // xlsx支持的最大条目。如果超出这个，则导出Excel失败
        if (rowIndex >= SpreadsheetVersion.EXCEL2007.getMaxRows()) {
            throw new Exception("数据条目过多，excel存放不下");
        }
        Row row = sh.createRow(rowIndex);
        rowIndex++;

        for (int cellNum = 0; cellNum < contents.length; cellNum++) {
            Cell cell = row.createCell(cellNum);

            // When dataTypes is null (the header) or shorter than the row, the remaining columns
            // default to STRING.
            DataType dataType = DataType.STRING;
            if (null != dataTypes && dataTypes.length > cellNum) {
                dataType = dataTypes[cellNum];
            }

            if (contents.length > cellNum && null != contents[cellNum]) {
                switch (dataType) {
                    case STRING:
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        // The value is cast to the column's Java type, so a non-String value in a
                        // STRING column throws ClassCastException.
                        cell.setCellValue((String) contents[cellNum]);
                        break;
                    case DATE:
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        // Dates are stored as formatted text, not as Excel date numbers, so the
                        // sheet shows them exactly as formatted here.
                        cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd").format(contents[cellNum]));
                        break;
                    case DATETIME:
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(contents[cellNum]));
                        break;
                    case INTEGER:
                        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                        cell.setCellValue((Integer) contents[cellNum]);
                        break;
                    case DOUBLE:
                        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                        cell.setCellValue((Double) contents[cellNum]);
                        break;
                    default:
                        break;
                }
            } else {
                // A null value becomes a blank cell, which keeps the later columns at their
                // positions.
                cell.setCellType(Cell.CELL_TYPE_BLANK);
            }
        }
        // Every 1000 rows, all but the newest 100 rows go to the temporary file; at rowIndex 2000
        // the last 100 rows stay in memory.
        if (rowIndex % 1000 == 0) {
            ((SXSSFSheet) sh).flushRows(100);
        }

    }

    @Override
    public void close() throws IOException {
        try {
            // The finally block closes the stream and deletes the temporary files even if
            // serializing the workbook fails.
            wb.write(outputStream);
        } finally {
            outputStream.flush();
            outputStream.close();
            // 删除流式写入产生的临时文件
            wb.dispose();
        }
    }

}
