/*
 * Groups the RowData of one sheet and builds them from a list of string lists, or from objects
 * through reflection, assigning line and column numbers from given offsets. The write method
 * places each row on its line in a POI sheet, reusing rows that already exist.
 */
package com.velsato.tools.common.excel.util;

import com.velsato.tools.common.string.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class SheetData {
	private List<RowData> data;
	// default:Sheet1
	private String sheetName;

	/**
	 * A shared, mutable fallback name, read by getSheetName and by the setMould methods of RowData
	 * and CellData.
	 */
	public static String defaultSheetName = "Sheet1";

	public List<RowData> getData() {
		return data;
	}

	public void setData(List<RowData> data) {
		this.data = data;
	}

	public String getSheetName() {
		if (StringUtil.isEmpty(this.sheetName)) {
			return defaultSheetName;
		}
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public static SheetData fromSimpleData(int lineOffset, int columnOffset,
			List<List<String>> data) {
		SheetData sheetData = new SheetData();
		List<RowData> rows = new ArrayList<RowData>();
		int i = 0;
		for (List<String> row : data) {
			RowData rowData = new RowData(lineOffset + i++);
			int j = 0;
			List<CellData> cells = new ArrayList<CellData>();
			for (String ce : row) {
				cells.add(new CellData(columnOffset + j++, ce));
			}
			rowData.setCells(cells);
			rows.add(rowData);
		}
		sheetData.setData(rows);
		return sheetData;
	}

	/**
	 * Each object becomes one row, with its String properties as the cells.
	 */
	public static SheetData fromObjectList(int lineOffset, int columnOffset,
			List<Object> data) throws Exception {
		List<List<String>> content = makeContent(data);
		return fromSimpleData(lineOffset, columnOffset, content);
	}

	private static List<List<String>> makeContent(List<Object> data)
			throws Exception {
		List<List<String>> result = new ArrayList<List<String>>();
		for (Object o : data) {
			result.add(object2StringList(o));
		}
		return result;
	}

	/**
	 * Only fields declared on the object's own class are read, not inherited ones, and reflection
	 * does not promise their order. Non-String fields are skipped, so later values shift left. A
	 * field "title" is read through getTitle(); a missing getter throws and the exception
	 * propagates.
	 */
	private static List<String> object2StringList(Object o) throws Exception {
		Field[] field = o.getClass().getDeclaredFields();
		List<String> line = new ArrayList<String>();
		for (Field f : field) {
			String name = f.getName();
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			String type = f.getGenericType().toString();
			// Relies on Type.toString, which gives "class java.lang.String" for a plain String
			// field.
			if ("class java.lang.String".equals(type)) {
				Method m = o.getClass().getMethod("get" + name);
				String value = (String) m.invoke(o);
				line.add(value);
			}
		}
		return line;
	}

	private boolean isEmpty() {
		return this.getData() == null || this.getData().isEmpty();
	}

	public void write(XSSFSheet sheet, Map<String, XSSFCellStyle> styleMap) {
		// Null or empty data writes nothing.
		if (this.isEmpty()) {
			return;
		}
		for (RowData rowData : this.getData()) {
			int lineNumber = rowData.getLineNum();
			XSSFRow row = sheet.getRow(lineNumber);
			if (row == null) {
				row = sheet.createRow(lineNumber);
			}
			rowData.write(row, styleMap);
		}
	}
}
