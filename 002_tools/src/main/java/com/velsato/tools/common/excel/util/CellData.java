/*
 * Holds one cell's text, its zero-based column index and the POI cell type to write it as, plus an
 * optional template position (sheet, row, column) whose style it borrows. The write method looks
 * styles up in a map keyed by sheet, row and column, which SheetTypeUtil.makeStyleMap must have
 * filled beforehand, or no style is found. It tries the row's template first and then the cell's
 * own, and writes the content as a number or as text.
 */
package com.velsato.tools.common.excel.util;

import com.velsato.tools.common.string.StringUtil;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

public class CellData {
	// 是否使用模板样式，default:false
	private boolean useMould = false;
	// 模板样式所在表格名称
	private String mouldSheetName;
	// 模板样式所在行号
	private int mouldLineNum = 0;
	// 模板样式所在列
	private int mouldColumnNum = 0;
	private String content;
	// 内容所在列 0 toINT
	private int index;
	/**
	 * Defaults to string, so the two-argument constructor always writes plain text.
	 */
	private int cellType = XSSFCell.CELL_TYPE_STRING;

	public CellData(int cellIndex, String content) {
		this.index = cellIndex;
		this.content = content;
	}

	public CellData(int cellType, int cellIndex, String content) {
		this.cellType = cellType;
		this.index = cellIndex;
		this.content = content;
	}

	public boolean isUseMould() {
		return useMould;
	}

	public void setUseMould(boolean useMould) {
		this.useMould = useMould;
	}

	public String getMouldSheetName() {
		return mouldSheetName;
	}

	public void setMouldSheetName(String mouldSheetName) {
		this.mouldSheetName = mouldSheetName;
	}

	public int getMouldLineNum() {
		return mouldLineNum;
	}

	public void setMouldLineNum(int mouldLineNum) {
		this.mouldLineNum = mouldLineNum;
	}

	public int getMouldColumnNum() {
		return mouldColumnNum;
	}

	public void setMouldColumnNum(int mouldColumnNum) {
		this.mouldColumnNum = mouldColumnNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Turns the cell template on. An empty sheet name falls back to SheetData.defaultSheetName, so
	 * the lookup key matches the one SheetTypeUtil builds.
	 */
	public void setMould(String mouldSheetName, int mouldLineNum,
			int mouldColumnNum) {
		this.useMould = true;
		if (StringUtil.isEmpty(mouldSheetName)) {
			this.mouldSheetName = SheetData.defaultSheetName;
		} else {
			this.mouldSheetName = mouldSheetName;
		}
		this.mouldColumnNum = mouldColumnNum;
		this.mouldLineNum = mouldLineNum;
	}

	public int getCellType() {
		return cellType;
	}

	public void setCellType(int cellType) {
		this.cellType = cellType;
	}

	public void write(XSSFCell xssfCell, Map<String, XSSFCellStyle> styleMap,
			RowData rowData) {
		XSSFCellStyle style = null;
		// START 若所在行已设置模板 AND (若该单元格未设置模板)
		if (rowData.isUseMould()) {
			String mouldSheetName = rowData.getMouldSheetName();
			int mouldLine = rowData.getMouldLineNum();
			int mouldIndex = this.getIndex();
			style = SheetTypeUtil.getStyleFromMap(mouldSheetName, mouldLine,
					mouldIndex, styleMap);
		}

		// This is checked after the row template, so a cell template replaces the row style
		// whenever both are set.
		if (this.isUseMould()) {
			String mouldSheetName = this.getMouldSheetName();
			int mouldLine = this.getMouldLineNum();
			int mouldIndex = this.getMouldColumnNum();
			style = SheetTypeUtil.getStyleFromMap(mouldSheetName, mouldLine,
					mouldIndex, styleMap);
		}
		// END 若该行设置模板 OR 该单元格设置模板
		if (style != null) {
			xssfCell.setCellStyle(style);
		}

		String v = this.getContent();
		// Content is parsed as a double only when StringUtil.isNumeric or isFloat accepts it; any
		// other content is written as text instead.
		if (this.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
			if (StringUtil.isNumeric(v)) {
				xssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
				xssfCell.setCellValue(Double.parseDouble(v));
			} else if (StringUtil.isFloat(v)) {
				xssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
				xssfCell.setCellValue(Double.parseDouble(v));
			} else {
				xssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
				xssfCell.setCellValue(v);
			}
		} else {
			xssfCell.setCellValue(this.getContent());
			xssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
		}
	}
}
