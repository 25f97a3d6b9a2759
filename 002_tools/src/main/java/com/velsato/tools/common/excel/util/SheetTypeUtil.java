/*
 * Prepares template styles before writing. It walks every SheetData, row and cell, reads the style
 * of each referenced template cell from the workbook, and stores it in the shared map under a
 * "sheet:line+column" key. CellData.write later reads the map with the same key. Only the first
 * style per key is kept, and template cells that cannot be found are logged and skipped.
 */
package com.velsato.tools.common.excel.util;

import com.velsato.tools.common.obj.ObjectUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SheetTypeUtil {
	private static Logger logger = Logger.getLogger(SheetTypeUtil.class);

	/**
	 * Call this before SheetData.write with the same map; a null list adds nothing.
	 */
	public static void makeStyleMap(XSSFWorkbook wb, List<SheetData> data,
			Map<String, XSSFCellStyle> styleMap) {
		if (data == null) {
			return;
		}
		for (SheetData sheetData : data) {
			makeStyleFromWbBySheet(sheetData, wb, styleMap);
		}
	}

	private static void makeStyleFromWbBySheet(SheetData sheetData,
			XSSFWorkbook wb, Map<String, XSSFCellStyle> styleMap) {
		List<RowData> rows = sheetData.getData();
		if (rows == null || rows.isEmpty()) {
			return;
		}
		for (RowData row : rows) {
			makeStyleFromWbByRow(row, wb, styleMap);
		}
	}

	private static void makeStyleFromWbByRow(RowData row, XSSFWorkbook wb,
			Map<String, XSSFCellStyle> styleMap) {
		// START 该行是否使用模板
		if (row.isUseMould()) {
			String sheetName = row.getMouldSheetName();
			int lineNum = row.getMouldLineNum();
			// Counts each cell's position in the list from 0, not its column index, and uses it as
			// the template column.
			int index = 0;
			for (CellData cell : row.getCells()) {
				// START 该单元格是否使用模板
				if (cell.isUseMould()) {
					makeStyleFromWbByCell(cell, wb, styleMap);
				} else {
					// 获取样式放入map
					XSSFCellStyle style = setStyle(sheetName, lineNum, index,
							wb);
					String key = generateKey(lineNum, index, row
							.getMouldSheetName());
					// The first style stored for a key wins; later ones with the same key are
					// ignored.
					if (style != null && !styleMap.containsKey(key)) {
						styleMap.put(key, style);
					}
				}
				// END 该单元格是否使用模板
				index++;
			}
		} else {
			// 该行未使用模板时，单元格仍可使用自己的模板
			for (CellData cell : row.getCells()) {
				makeStyleFromWbByCell(cell, wb, styleMap);
			}
		}
		// END 该行是否使用模板
	}

	private static void makeStyleFromWbByCell(CellData cell, XSSFWorkbook wb,
			Map<String, XSSFCellStyle> styleMap) {
		// 该单元格使用模板
		if (cell.isUseMould()) {
			String sheetName = cell.getMouldSheetName();
			int lineNum = cell.getMouldLineNum();
			int index = cell.getMouldColumnNum();
			XSSFCellStyle style = setStyle(sheetName, lineNum, index, wb);
			String key = generateKey(lineNum, index, sheetName);
			if (style != null && !styleMap.containsKey(key)) {
				styleMap.put(key, style);
			}
		}
	}

	/**
	 * A missing sheet, row or cell, or a failure in ObjectUtil.clone, is caught and logged, and
	 * the method returns null, so no map entry is made.
	 */
	private static XSSFCellStyle setStyle(String sheetName, int lineNum,
			int index, XSSFWorkbook wb) {
		XSSFCellStyle style = null;
		try {
			style = wb.getSheet(sheetName).getRow(lineNum).getCell(index)
					.getCellStyle();
			style = ObjectUtil.clone(style);
		} catch (Exception e) {
			logger.error("找不到指定单元格", e);
		}
		return style;
	}

	/**
	 * Returns null when the key is absent, which leaves the cell's style unchanged.
	 */
	public static XSSFCellStyle getStyleFromMap(String sheetName, int lineNum,
			int index, Map<String, XSSFCellStyle> styleMap) {
		XSSFCellStyle style = null;
		String key = generateKey(lineNum, index, sheetName);
		if (styleMap.containsKey(key)) {
			style = styleMap.get(key);
		}
		return style;
	}

	private static String generateKey(int lineNum, int columnNum,
			String sheetName) {
		return sheetName + ":" + lineNum + "+" + columnNum;
	}

}
