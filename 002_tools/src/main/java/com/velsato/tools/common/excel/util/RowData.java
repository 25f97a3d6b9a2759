/*
 * Describes one sheet row at a zero-based line number, holding its CellData list and an optional
 * row template (sheet and line). The write method walks the cells in list order and gets or
 * creates each POI cell. It passes itself to CellData.write so each cell can reach the row
 * template.
 */
package com.velsato.tools.common.excel.util;

import com.velsato.tools.common.string.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;

public class RowData {
	// 是否使用模板样式，default:false
	private boolean useMould = false;
	// 模板样式所在表格名称, default:若该值未设置则该值取default
	private String mouldSheetName;
	// 模板样式所在行
	private int mouldLineNum;
	/**
	 * Must be set before write, which iterates the list without a null check.
	 */
	private List<CellData> cells;
	// 行号 0 toINT
	private int lineNum;

	public RowData(int lineNum) {
		this.lineNum = lineNum;
	}

	public boolean isUseMould() {
		return useMould;
	}

	public String getMouldSheetName() {
		return mouldSheetName;
	}

	public void setUseMould(boolean useMould) {
		this.useMould = useMould;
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

	public List<CellData> getCells() {
		return cells;
	}

	public void setCells(List<CellData> cells) {
		this.cells = cells;
	}

	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	/**
	 * Enables the row template. An empty sheet name falls back to SheetData.defaultSheetName, as
	 * in CellData.setMould.
	 */
	public void setMould(String mouldSheetName, int mouldLineNum) {
		this.useMould = true;
		if (StringUtil.isEmpty(mouldSheetName)) {
			this.mouldSheetName = SheetData.defaultSheetName;
		} else {
			this.mouldSheetName = mouldSheetName;
		}
		this.mouldLineNum = mouldLineNum;
	}

	public void write(XSSFRow row, Map<String, XSSFCellStyle> styleMap) {

		for (CellData cellData : this.getCells()) {
			int cellIndex = cellData.getIndex();
			XSSFCell xssfCell = row.getCell(cellIndex);
			if (xssfCell == null) {
				xssfCell = row.createCell(cellIndex);
			} else {
				// 若该cell本身已经存在则需要判断，若使用模板则新建
				if (cellData.isUseMould() || this.isUseMould()) {
					xssfCell = row.createCell(cellIndex);
				}
			}
			cellData.write(xssfCell, styleMap, this);
		}
	}
}
