/*
 * Writes string tables to Excel files or HTTP download responses with JXL, reads .xls files with
 * JXL and .xlsx files with POI into lists of string arrays, and fills .xlsx templates from
 * SheetData objects. Writing puts the title row at row 0 via setSheetTitle, then records from row
 * 1 via setSheetData, and the JXL workbook is written and closed before the underlying stream is
 * closed. Reading returns one String[] per row: the .xls readers and the by-sheet-name reader drop
 * rows whose values are all empty, while parseExcelByXSSF keeps them. Template export builds
 * shared cell styles once, then lets each SheetData write into its named sheet.
 */
package com.velsato.tools.common.excel;

import com.velsato.tools.common.excel.util.SheetData;
import com.velsato.tools.common.excel.util.SheetTypeUtil;
import com.velsato.tools.common.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtil {

	private static final String XLSX = ".xlsx";

	private static final int COLUMN_WIDTH = 13;

	private static final int FONT_SIZE = 10;

	private static final String SHEET1 = "sheet1";

	private static final String ATTACHMENT = "attachment; ";

	private static final String CONTENT_DISPOSITION = "Content-disposition";

	private static final String APPLICATION_MSEXCEL = "application/msexcel";

	private static final String XLS = ".xls";

	private static final String APPLEWEBKIT = "applewebkit";

	private static final String MOZILLA = "mozilla";

	/**
	 * Selects Base64 encoding in MimeUtility.encodeText for the applewebkit branch.
	 */
	private static final String ENCODING_BASE64 = "B";

	private static final String UTF8 = "UTF8";

	private static final String FILENAME_UTF_8 = "filename*=UTF-8''";

	private static final String SAFARI = "safari";

	private static final String OPERA = "opera";

	private static final String MSIE = "msie";

	private static final String FILENAME = "filename=";

	private static final String USER_AGENT = "User-Agent";

	/**
	 * 从数据库读取数据创建Excel,不含Sheet
	 *
	 * @param fileName 文件的标题
	 * @param request  请求对象
	 * @param response 相应的Response对象
	 * @param title    表格的标题
	 * @param annotate 表格标题的批注
	 * @param list     表格的内容
	 * @return 返回是否创建成功
	 * @throws Exception
	 */
	public static boolean createExcel(String fileName, HttpServletRequest request, HttpServletResponse response, String[] title, String[] annotate, List<String[]> list) throws Exception {
		//重置response
		response.reset();
		// The extension is appended after the encoded name, so for an IE agent and fileName report
		// the header becomes attachment; filename=report.xls.
		String rtn = difUserAgentProc(fileName, request);
		response.setHeader(CONTENT_DISPOSITION, ATTACHMENT + rtn + XLS);
		response.setContentType(APPLICATION_MSEXCEL);
		OutputStream os = response.getOutputStream();
		writeWorkbook(os, title, annotate, list);
		os.close();
		// Only ever returns true; failures surface as exceptions instead.
		return true;
	}

	/**
	 * 将标题及内容写成含一个sheet的Excel，写入输出流（不关闭输出流）
	 */
	private static void writeWorkbook(OutputStream os, String[] title, String[] annotate, List<String[]> list) throws Exception {
		//得到可写的工作表
		WritableWorkbook workbook = Workbook.createWorkbook(os);
		//建立工作表
		WritableSheet sheet = workbook.createSheet(SHEET1, 0);
		//开始加入数据，从row0行 col0 列开始
		int row = 0;
		// row stays 0 in this method: setSheetTitle writes the titles at row 0 and its increment
		// is local, and setSheetData increments before each record, so data starts at row 1.
		setSheetTitle(sheet, title, annotate, row);
		setSheetData(sheet, list, row);
		// write must come before close; the stream is flushed but not closed here, which leaves
		// closing to the caller.
		workbook.write();
		os.flush();
		workbook.close();
	}

	/**
	 * Builds the filename part of a Content-disposition header, choosing the encoding by substring
	 * match on the lowercased User-Agent; the checks run in order and the first match wins, so an
	 * agent containing both safari and mozilla takes the safari branch.
	 */
	public static String difUserAgentProc(String fileName, HttpServletRequest request) throws UnsupportedEncodingException {
		String userAgent = request.getHeader(USER_AGENT);
		// 针对IE或者以IE为内核的浏览器：
		String newFilename = URLEncoder.encode(fileName, "UTF-8");
		// Default when the header is missing or matches no branch: the URL-encoded UTF-8 name,
		// where for example a space becomes +.
		String rtn = FILENAME + newFilename + "";

		if (userAgent != null) {
			userAgent = userAgent.toLowerCase();
			if (userAgent.indexOf(MSIE) != -1) {
				rtn = FILENAME + newFilename + "";
			} else if (userAgent.indexOf(OPERA) != -1) {
				// Extended filename* form, which names the charset and carries the URL-encoded
				// bytes.
				rtn = FILENAME_UTF_8 + newFilename;
			} else if (userAgent.indexOf(SAFARI) != -1) {
				// The raw UTF-8 bytes are reinterpreted as ISO-8859-1 characters, so each byte
				// becomes one header character.
				rtn = FILENAME + new String(fileName.getBytes("UTF-8"), "ISO8859-1") + "";
			} else if (userAgent.indexOf(APPLEWEBKIT) != -1) {
				newFilename = MimeUtility.encodeText(fileName, UTF8, ENCODING_BASE64);
				rtn = FILENAME + newFilename + "";
			} else if (userAgent.indexOf(MOZILLA) != -1) {
				rtn = FILENAME_UTF_8 + newFilename;
			}
		}
		return rtn;
	}


	/**
	 * 解析Excel的内容 (.xsl 和 .xslx 均支持)
	 * <p>
	 * 如果是.xsl 则与列数无关 且导出方法须使用 createExcel
	 * 如果是.xslx 则与列数有关
	 *
	 * @param filePath  文件路径名称
	 * @param columnNum 列个数
	 * @return 返回解析的内容
	 */
	public static List<String[]> parseExcel(String filePath, int columnNum) throws Exception {
		//返回的结果
		List<String[]> resultList = new ArrayList<String[]>();
		// The match is case-sensitive and a .xlsx path cannot end with .xls; any other ending,
		// such as .XLS or .csv, returns an empty list.
		if (filePath.endsWith(XLS)) {
			parseExcelByWorkbook(filePath, resultList);
		} else if (filePath.endsWith(XLSX)) {
			parseExcelByXSSF(filePath, columnNum, resultList);

		}
		return resultList;
	}

	/**
	 * Reads every sheet in order, one array per row index from first to last. Missing rows are
	 * included as arrays of nulls. The array width is columnNum if it is positive, otherwise the
	 * first row's physical cell count, and cells beyond that width are ignored.
	 */
	private static void parseExcelByXSSF(String filePath, int columnNum, List<String[]> resultList) throws IOException {
		// 读取完成后关闭文件流和工作簿
		try (FileInputStream fis = new FileInputStream(new File(filePath));
			 XSSFWorkbook xwb = new XSSFWorkbook(fis)) {     //创建对xlsx的操作对象
			for (int i = 0; i < xwb.getNumberOfSheets(); i++) {
				XSSFSheet sheet = xwb.getSheetAt(i);          //在workbook中获取sheet

				// The physical-row check skips sheets that have no rows at all.
				for (int m = sheet.getFirstRowNum(); m <= sheet.getLastRowNum() && sheet.getPhysicalNumberOfRows() > 0; m++) {
					XSSFRow row = sheet.getRow(m);

					//将结果的行转换成数组并存放到列表中
					String[] resultArr;
					//如果配置了列数，则读取指定列数的Excel内容
					if (columnNum > 0) {
						resultArr = new String[columnNum];
					}
					//如果没有配置列数，则默认读取Excel第一行的总列数（易添加空格）
					else {
						// Recomputed for every row. Physical count ignores gaps, so a first row
						// with cells only at columns 0 and 4 gives width 2, and column 4 is then
						// never read in any row.
						int firstRowCellCount = sheet.getRow(sheet.getFirstRowNum()).getPhysicalNumberOfCells();
						resultArr = new String[firstRowCellCount];
					}
					if (row == null) {
						// A missing row is still recorded, holding nulls rather than empty
						// strings, so list positions stay aligned with sheet rows.
						resultList.add(resultArr);
						continue;
					}
					for (int n = 0; n < resultArr.length; n++) {
						if (null != row.getCell(n)) {
							// POI's cell toString is used as is; for example, a plain numeric 1
							// reads as 1.0.
							resultArr[n] = row.getCell(n).toString();
						} else {
							resultArr[n] = "";
						}
					}
					resultList.add(resultArr);
				}
			}
		}
	}

	/**
	 * Reads every sheet of an .xls file with JXL. A sheet with at most one row is skipped
	 * entirely, so a header-only sheet contributes nothing, and a row whose contents are all empty
	 * is dropped. Row arrays can differ in length because each takes its own row's cell count.
	 */
	private static void parseExcelByWorkbook(String filePath, List<String[]> resultList) throws IOException, BiffException {
		File file = new File(filePath);
		//创建Workbook
		Workbook workbook = Workbook.getWorkbook(file);
		Sheet[] sheets = workbook.getSheets();
		if (sheets == null || (sheets.length == 0)) {
			return;
		}
		//获取所有的Sheet
		for (int i = 0; i < sheets.length; i++) {
			Sheet sheet = workbook.getSheet(i);
			int rowsLen = sheet.getRows();
			if (rowsLen <= 1) {
				continue;
			}
			//解析每一行的内容
			for (int j = 0; j < rowsLen; j++) {
				Cell[] cells = sheet.getRow(j);
				if (cells == null || (cells.length == 0)) {
					continue;
				}
				//将结果的行转换成数组并存放到列表中
				String[] resultArr = new String[cells.length];
				//解析每一个单元格的内容
				for (int k = 0; k < cells.length; k++) {
					Cell cell = cells[k];
					resultArr[k] = cell.getContents();
				}
				boolean isNull = true;
				for (String s : resultArr) {
					if (!StringUtil.isEmpty(s)) {
						isNull = false;
						break;
					}
				}
				if (!isNull) {
					resultList.add(resultArr);
				}
			}
		}
		workbook.close();

	}

	/**
	 * 对Excel的标题进行设置
	 *
	 * @param sheet    Sheet
	 * @param title    表格的标题
	 * @param annotate 表格标题的备注
	 * @param row      标题所在行
	 * @throws WriteException
	 */
	private static void setSheetTitle(WritableSheet sheet, String[] title, String[] annotate, int row) throws WriteException {
		// 设置Excel表格Title的字体样式
		WritableFont titleWfont = new WritableFont(WritableFont.ARIAL, FONT_SIZE, WritableFont.BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		// 设置Excel表格Content的字体样式
		WritableFont contentWfont = new WritableFont(WritableFont.ARIAL, FONT_SIZE, WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);

		// Both formats use the TEXT number format; the content format becomes each titled column's
		// default format below.
		WritableCellFormat titleWcfFC = new WritableCellFormat(NumberFormats.TEXT);    //生成单元格样式
		titleWcfFC.setFont(titleWfont);
		WritableCellFormat contentWcfFC = new WritableCellFormat(NumberFormats.TEXT);
		contentWcfFC.setFont(contentWfont);
		// A null title writes nothing, not even column widths.
		if (null == title) {
			return;
		}
		//设置标题 以及批注
		for (int i = 0; i < title.length; i++) {
			// Each titled column gets width 13 and the plain content style.
			sheet.setColumnView(i, COLUMN_WIDTH, contentWcfFC);
			Label label = new Label(i, row, title[i], titleWcfFC);
			//判断是否添加批注
			if (null != annotate) {
				// annotate is indexed in step with title, so when it is non-null it needs at least
				// title.length entries, or an ArrayIndexOutOfBoundsException is thrown.
				WritableCellFeatures cellFeatures = new WritableCellFeatures();
				cellFeatures.setComment(annotate[i]);
				label.setCellFeatures(cellFeatures);
			}
			sheet.addCell(label);
		}
		row++;
	}

	/**
	 * 写入表格内容，从标题所在行的下一行开始
	 *
	 * @param sheet Sheet
	 * @param list  表格的内容
	 * @param row   标题所在行
	 * @throws WriteException
	 */
	private static void setSheetData(WritableSheet sheet, List<String[]> list, int row) throws WriteException {
		WritableFont wfont = new WritableFont(WritableFont.ARIAL, FONT_SIZE, WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		WritableCellFormat wcfFC = new WritableCellFormat(NumberFormats.TEXT);    //生成单元格样式
		wcfFC.setFont(wfont);
		//开始生成主体内容
		if (null != list && !list.isEmpty()) {
			for (String[] aList : list) {
				// The increment comes before each record, so with row 0 the records land on rows
				// 1, 2, 3 and so on below the title; a null or empty list writes nothing.
				row++;
				for (int j = 0; j < aList.length; j++) {
					// Record arrays may differ in length, and each writes only as many cells as it
					// has, in columns from 0.
					sheet.addCell(new Label(j, row, aList[j], wcfFC));
				}
			}
		}
	}

	/**
	 * 将数据库里面的数据写到excel中
	 *
	 * @param filePath 创建的excel文件路径
	 * @param title    表格的标题
	 * @param annotate 标题上的批注
	 * @param list     实际数据列表
	 * @return 路径为空时返回false，否则返回true
	 * @throws Exception
	 */
	public static boolean createExcel(String filePath, String[] title, String[] annotate, List<String[]> list) throws Exception {
		// An empty path returns false before any file is touched; otherwise the file is created or
		// truncated, and it is closed in finally even if writing fails.
		if (StringUtil.isEmpty(filePath)) {
			return false;
		}
		OutputStream os = new FileOutputStream(new File(filePath));
		// 出错时也关闭文件输出流
		try {
			writeWorkbook(os, title, annotate, list);
		} finally {
			os.close();
		}
		return true;
	}

	/**
	 * 按sheet名称解析Excel的内容，跳过全空的行
	 *
	 * @param sheetName excel 里面的sheet名称
	 * @param filePath  文件路径名称
	 * @return 返回解析的内容
	 * @throws Exception
	 */
	public static List<String[]> parseExcelBySheelName(String filePath, String sheetName) throws Exception {
		// Unlike parseExcel, this reads only the named sheet and drops all-empty rows for both
		// formats; any other extension gives an empty list.
		List<String[]> resultList = new ArrayList<String[]>();
		if (filePath.endsWith(XLS)) {
			Workbook wb = null;
			try {
				File file = new File(filePath);
				//创建Workbook
				wb = Workbook.getWorkbook(file);
				if (wb != null) {
					Sheet sheet = wb.getSheet(sheetName);
					int rowsLen = sheet.getRows();
					// As in parseExcelByWorkbook, a sheet with one row or none yields nothing.
					if (rowsLen > 1) {
						//解析每一行的内容
						for (int j = 0; j < rowsLen; j++) {
							Cell[] cells = sheet.getRow(j);
							if (cells == null || cells.length == 0) {
								continue;
							}
							String[] resultArr = new String[cells.length];
							//解析每一个单元格的内容
							for (int k = 0; k < cells.length; k++) {
								Cell cell = cells[k];
								resultArr[k] = cell.getContents();

							}
							boolean isNull = true;
							for (String s : resultArr) {
								if (!StringUtil.isEmpty(s)) {
									isNull = false;
									break;
								}
							}
							if (!isNull) {
								resultList.add(resultArr);
							}
						}
					}
				}
			} finally {
				// Closed in finally, so the workbook is released even when reading throws.
				if (wb != null) {
					wb.close();
				}
			}
		} else if (filePath.endsWith(XLSX)) {
			// 读取完成后关闭文件流和工作簿
			try (FileInputStream fis = new FileInputStream(new File(filePath));
				 XSSFWorkbook xwb = new XSSFWorkbook(fis)) {     //创建对xlsx的操作对象
				XSSFSheet sheet = xwb.getSheet(sheetName);          //在workbook中获取sheet

				for (int m = sheet.getFirstRowNum(); m <= sheet.getLastRowNum(); m++) {
					XSSFRow row = sheet.getRow(m);
					//将结果的行转换成数组并存放到列表中
					if (null != row) {
						// The width is always the first row's physical cell count, with no column
						// override, and cells past it are ignored; a missing row is skipped here
						// rather than added.
						int firstRowCellCount = sheet.getRow(sheet.getFirstRowNum()).getPhysicalNumberOfCells();
						String[] resultArr = new String[firstRowCellCount];

						for (int n = 0; n < resultArr.length; n++) {
							if (null != row.getCell(n)) {

								resultArr[n] = row.getCell(n).toString();
							} else {
								resultArr[n] = "";
							}
						}
						// A row is kept if at least one value is non-empty according to
						// StringUtil.isEmpty.
						boolean isNull = true;
						for (String s : resultArr) {
							if (!StringUtil.isEmpty(s)) {
								isNull = false;
								break;
							}
						}
						if (!isNull) {
							resultList.add(resultArr);
						}
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * 创建含两个指定名称sheet的Excel
	 *
	 * @param filePath   创建的excel文件路径
	 * @param title      第一个sheet的标题
	 * @param title1     第二个sheet的标题
	 * @param annotate   标题上的批注
	 * @param list       第一个sheet的数据
	 * @param list1      第二个sheet的数据
	 * @param sheetNames 两个sheet的名称
	 * @return 路径为空时返回false，否则返回true
	 * @throws Exception
	 */
	public static boolean createExcelBySheels(String filePath, String[] title, String[] title1, String[] annotate, List<String[]> list, List<String[]> list1, String[] sheetNames) throws Exception {
		// Same flow as the path-based createExcel, but with two sheets. sheetNames needs at least
		// two entries, and the one annotate array is applied to both title rows, so it must cover
		// the longer title array.
		if (StringUtil.isEmpty(filePath)) {
			return false;
		}
		OutputStream os = new FileOutputStream(new File(filePath));
		// 出错时也关闭文件输出流
		try {
			//得到可写的工作表
			WritableWorkbook workbook = Workbook.createWorkbook(os);
			//建立工作表
			WritableSheet sheet = workbook.createSheet(sheetNames[0], 0);
			WritableSheet sheet1 = workbook.createSheet(sheetNames[1], 1);
			//开始加入数据，从row0行 col0 列开始
			int row = 0;
			int row1 = 0;
			// Both title rows go in first, then the data; each sheet starts its data at row 1
			// because row and row1 stay 0.
			setSheetTitle(sheet, title, annotate, row);
			setSheetTitle(sheet1, title1, annotate, row1);
			setSheetData(sheet, list, row);
			setSheetData(sheet1, list1, row1);
			workbook.write();
			os.flush();
			workbook.close();
		} finally {
			os.close();
		}
		return true;
	}


	/**
	 * 根据Java对象和模版进行导出
	 **/
	public static void exportAsTemp(String temp, List<SheetData> data, OutputStream out) throws Exception {
		// temp is resolved as a classpath resource relative to this class's package unless it
		// starts with /. The template source is never modified; the filled workbook goes to out,
		// which this method does not close.
		InputStream is = null;
		try {
			is = ExcelUtil.class.getResourceAsStream(temp);
			XSSFWorkbook wb = new XSSFWorkbook(is);
			writeWB(data, wb);
			wb.write(out);
		} finally {
			if (is != null) is.close();
		}
	}

	/**
	 * Same as the resource overload, but it reads the template from a file.
	 */
	public static void exportAsTemp(File temp, List<SheetData> data, OutputStream out) throws Exception {
		InputStream is = null;
		try {
			is = new FileInputStream(temp);
			XSSFWorkbook wb = new XSSFWorkbook(is);
			writeWB(data, wb);
			wb.write(out);
		} finally {
			if (is != null) is.close();
		}
	}

	/**
	 * Styles are built once into styleMap and shared with every SheetData's write. Sheets are
	 * matched by name, so data for a name the template lacks gets a new sheet, and two entries
	 * with the same name both write into one sheet.
	 */
	private static void writeWB(List<SheetData> data, XSSFWorkbook wb) {
		Map<String, XSSFCellStyle> styleMap = new HashMap<String, XSSFCellStyle>();
		SheetTypeUtil.makeStyleMap(wb, data, styleMap);
		int sheetSize = data.size();
		for (int i = 0; i < sheetSize; i++) {
			SheetData sheetData = data.get(i);
			XSSFSheet sheet = wb.getSheet(sheetData.getSheetName());
			if (sheet == null) {
				sheet = wb.createSheet(sheetData.getSheetName());
			}
			sheetData.write(sheet, styleMap);
		}
	}
}
