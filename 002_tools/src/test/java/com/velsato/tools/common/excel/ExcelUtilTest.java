/*
 * Exercises ExcelUtil end to end: writing .xls files with jxl and reading them back, parsing .xlsx
 * sheets built with POI, choosing a download file name from the browser's User-Agent, and filling
 * a styled .xlsx template from SheetData. Files go to a JUnit temporary directory. Results are
 * checked by reopening them with jxl or POI, not only through ExcelUtil. The template test relies
 * on writeTemplate painting known colours, so each copied style can be traced by its colour index.
 */
package com.velsato.tools.common.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.common.excel.util.CellData;
import com.velsato.tools.common.excel.util.RowData;
import com.velsato.tools.common.excel.util.SheetData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ExcelUtilTest {

    /**
     * Written as the header row, so parsed row 0 equals TITLE.
     */
    private static final String[] TITLE = {"name", "age"};
    /**
     * One note per title column; each is stored as a comment on its header cell, so NOTE[1] lands
     * on cell (1,0).
     */
    private static final String[] NOTE = {"the name", "in years"};
    /**
     * Two data rows, which with the header give three parsed rows.
     */
    private static final List<String[]> ROWS = Arrays.asList(new String[]{"Ann", "31"}, new String[]{"Bob", "42"});

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void writesXlsThenParsesItBack() throws Exception {
        String one = dir.resolve("one.xls").toString();
        assertTrue(ExcelUtil.createExcel(one, TITLE, NOTE, ROWS));
        // The second argument 0 takes the column count from the first row, as the .xlsx test below
        // shows.
        List<String[]> parsed = ExcelUtil.parseExcel(one, 0);
        // The header plus two data rows.
        assertEquals(3, parsed.size());
        assertArrayEquals(TITLE, parsed.get(0));
        assertArrayEquals(ROWS.get(1), parsed.get(2));
        Workbook wb = Workbook.getWorkbook(new File(one));
        // jxl's getCell takes the column first and then the row, so (1, 0) is the second header
        // cell, which carries NOTE[1].
        assertEquals("in years", wb.getSheet(0).getCell(1, 0).getCellFeatures().getComment());
        wb.close();
        // An empty file path makes createExcel return false instead of throwing.
        assertFalse(ExcelUtil.createExcel("", TITLE, NOTE, ROWS));

        String two = dir.resolve("two.xls").toString();
        List<String[]> second = Collections.singletonList(new String[]{"x", "y", "z"});
        // Writes ROWS under TITLE on the sheet named people, and the single row under a, b, c on
        // the sheet named letters.
        assertTrue(ExcelUtil.createExcelBySheels(two, TITLE, new String[]{"a", "b", "c"}, null, ROWS, second,
                new String[]{"people", "letters"}));
        List<String[]> letters = ExcelUtil.parseExcelBySheelName(two, "letters");
        // The header plus the one data row.
        assertEquals(2, letters.size());
        assertArrayEquals(new String[]{"x", "y", "z"}, letters.get(1));
        // Five rows come back, matching three rows on people plus two on letters, so parseExcel
        // reads past the first sheet.
        assertEquals(5, ExcelUtil.parseExcel(two, 0).size());
    }

    @Test
    void parsesXlsxByFirstRowWidthOrGivenColumnCount() throws Exception {
        File file = dir.resolve("data.xlsx").toFile();
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sheet = wb.createSheet("data");
        // Row 1 holds only empty strings; row 2 has three values, matching the header width.
        String[][] cells = {{"k", "v", "w"}, {"", "", ""}, {"a", "1", "extra"}};
        for (int r = 0; r < cells.length; r++) {
            XSSFRow row = sheet.createRow(r);
            for (int c = 0; c < cells[r].length; c++) {
                row.createCell(c).setCellValue(cells[r][c]);
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        // Count 0 takes three columns from row 0, and the blank row is kept, giving three rows.
        List<String[]> all = ExcelUtil.parseExcel(file.getPath(), 0);
        assertEquals(3, all.size());
        assertArrayEquals(new String[]{"a", "1", "extra"}, all.get(2));
        // An explicit count of 2 cuts each row to its first two cells and drops "extra".
        assertArrayEquals(new String[]{"a", "1"}, ExcelUtil.parseExcel(file.getPath(), 2).get(2));
        // 按sheet名称读取时跳过全空的行
        List<String[]> byName = ExcelUtil.parseExcelBySheelName(file.getPath(), "data");
        // Three written rows minus the blank one leave two, which puts the a row at index 1.
        assertEquals(2, byName.size());
        assertArrayEquals(new String[]{"a", "1", "extra"}, byName.get(1));

        // 不从第0行开始且中间有空行的sheet，末尾的行不丢失
        File gaps = dir.resolve("gaps.xlsx").toFile();
        XSSFWorkbook gapWb = new XSSFWorkbook();
        XSSFSheet gapSheet = gapWb.createSheet("gaps");
        // Only rows 1 and 3 are created; rows 0 and 2 never exist.
        for (int r : new int[]{1, 3}) {
            XSSFRow row = gapSheet.createRow(r);
            row.createCell(0).setCellValue("r" + r);
            row.createCell(1).setCellValue("v" + r);
        }
        try (OutputStream out = new FileOutputStream(gaps)) {
            gapWb.write(out);
        }
        List<String[]> gapRows = ExcelUtil.parseExcel(gaps.getPath(), 0);
        // Rows 1 to 3 fill three slots, so the absent row 2 still takes a place and row 3 ends up
        // at index 2.
        assertEquals(3, gapRows.size());
        assertArrayEquals(new String[]{"r3", "v3"}, gapRows.get(2));
        List<String[]> gapByName = ExcelUtil.parseExcelBySheelName(gaps.getPath(), "gaps");
        // Reading by name skips the absent row and leaves only rows 1 and 3.
        assertEquals(2, gapByName.size());
        assertArrayEquals(new String[]{"r3", "v3"}, gapByName.get(1));
    }

    @Test
    void downloadNamesFilePerUserAgent() throws Exception {
        // The name mixes Chinese characters and a space, so each encoding branch gives visibly
        // different output.
        String name = "报表 1";
        // The name URL-encoded as UTF-8, with the space written as a plus sign the way URLEncoder
        // does it.
        String encoded = "%E6%8A%A5%E8%A1%A8+1";
        // Each pair maps a User-Agent to the expected header fragment: MSIE and a missing header
        // get plain filename with URL encoding, Opera and Firefox get the filename* form with a
        // UTF-8 prefix, Safari gets UTF-8 bytes reread as ISO-8859-1, and the iPhone agent gets a
        // MIME B-encoded word.
        String[][] cases = {
                {"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)", "filename=" + encoded},
                {"Opera/9.80 (Windows NT 6.1)", "filename*=UTF-8''" + encoded},
                {"Mozilla/5.0 (Macintosh) AppleWebKit/605.1 Safari/605.1",
                        "filename=" + new String(name.getBytes("UTF-8"), "ISO8859-1")},
                {"Mozilla/5.0 (iPhone) AppleWebKit/605.1 (KHTML, like Gecko) Mobile",
                        "filename=" + javax.mail.internet.MimeUtility.encodeText(name, "UTF8", "B")},
                {"Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0", "filename*=UTF-8''" + encoded},
                {null, "filename=" + encoded}};
        for (String[] c : cases) {
            MockHttpServletRequest request = new MockHttpServletRequest();
            // A null agent adds no header at all, which tests the fallback branch.
            if (c[0] != null) {
                request.addHeader("User-Agent", c[0]);
            }
            // The agent string is the assertion message, so a failure names its case.
            assertEquals(c[1], ExcelUtil.difUserAgentProc(name, request), String.valueOf(c[0]));
        }

        MockHttpServletRequest request = new MockHttpServletRequest();
        // Reuses the Opera agent, so the header takes the filename* form with .xls appended after
        // the encoded name.
        request.addHeader("User-Agent", cases[1][0]);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // This overload streams the workbook into the response body instead of writing a file.
        assertTrue(ExcelUtil.createExcel(name, request, response, TITLE, NOTE, ROWS));
        assertEquals("attachment; filename*=UTF-8''" + encoded + ".xls", response.getHeader("Content-disposition"));
        assertEquals("application/msexcel", response.getContentType());
        // Reads the response bytes back with jxl to show that a real .xls was sent.
        Workbook wb = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
        Sheet sheet = wb.getSheet(0);
        // Column 0 of row 2 is the second data row, Bob.
        assertEquals("Bob", sheet.getCell(0, 2).getContents());
        assertEquals("the name", sheet.getCell(0, 0).getCellFeatures().getComment());
        wb.close();
    }

    /**
     * Bean for the object-list export; name and city have getters but age has none.
     */
    public static class Person {
        private String name;
        private int age;
        private String city;

        Person(String name, int age, String city) {
            this.name = name;
            this.age = age;
            this.city = city;
        }

        public String getName() {
            return name;
        }

        public String getCity() {
            return city;
        }
    }

    /** 模板：第0行黄色、第1行第0列绿色、第1行第1列红色 */
    private static void writeTemplate(File file) throws Exception {
        // Builds a one-sheet workbook whose three cells each get their own fill colour, so later
        // checks can tell by colour which mould cell a style came from.
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sheet = wb.createSheet("Sheet1");
        short[] colors = {IndexedColors.YELLOW.getIndex(), IndexedColors.GREEN.getIndex(), IndexedColors.RED.getIndex()};
        int[][] positions = {{0, 0}, {1, 0}, {1, 1}};
        for (int i = 0; i < colors.length; i++) {
            XSSFCellStyle style = wb.createCellStyle();
            style.setFillForegroundColor(colors[i]);
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // Row 1 holds two moulds, so it is fetched on the second visit; createRow would
            // replace the row and lose its first cell.
            XSSFRow row = sheet.getRow(positions[i][0]) == null ? sheet.createRow(positions[i][0]) : sheet.getRow(positions[i][0]);
            XSSFCell cell = row.createCell(positions[i][1]);
            cell.setCellValue("mould");
            cell.setCellStyle(style);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
    }

    /**
     * Reads the fill colour index of a cell; this fails if the row or the cell is absent.
     */
    private static short color(XSSFSheet sheet, int row, int col) {
        return sheet.getRow(row).getCell(col).getCellStyle().getFillForegroundColor();
    }

    @Test
    void exportsDataIntoTemplateWithMouldStyles() throws Exception {
        File template = dir.resolve("template.xlsx").toFile();
        writeTemplate(template);

        // Two rows of two strings placed from row 3, column 0, so "a" lands at (3,0) and "d" at
        // (4,1).
        SheetData simple = SheetData.fromSimpleData(3, 0, Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d")));
        RowData mouldRow = simple.getData().get(0);
        // Data row 0, which is sheet row 3, takes its styles from template row 1 when null is
        // given in place of a sheet name, which gives green at (3,0) and red at (3,1).
        mouldRow.setMould(null, 1);
        CellData mouldCell = simple.getData().get(1).getCells().get(1);
        // Cell "d" copies template cell (0,0) on Sheet1, so it turns yellow.
        mouldCell.setMould("Sheet1", 0, 0);
        // Numeric cells: integers and decimals become numbers, a non-number stays text, and the
        // 14-digit value keeps full precision.
        simple.getData().get(1).getCells().add(new CellData(XSSFCell.CELL_TYPE_NUMERIC, 2, "42"));
        simple.getData().get(1).getCells().add(new CellData(XSSFCell.CELL_TYPE_NUMERIC, 3, "2.5"));
        simple.getData().get(1).getCells().add(new CellData(XSSFCell.CELL_TYPE_NUMERIC, 4, "n/a"));
        simple.getData().get(1).getCells().add(new CellData(XSSFCell.CELL_TYPE_NUMERIC, 5, "12345678901234"));
        simple.getData().get(1).getCells().add(new CellData(XSSFCell.CELL_TYPE_NUMERIC, 6, "19.99"));
        List<Object> people = new ArrayList<Object>();
        people.add(new Person("Ann", 31, "Oslo"));
        // Object rows start at row 0, column 1, on a separate sheet named People.
        SheetData objects = SheetData.fromObjectList(0, 1, people);
        objects.setSheetName("People");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The unnamed SheetData ends up in Sheet1, the template's sheet, and both sheets are
        // written to the one output stream.
        ExcelUtil.exportAsTemp(template, Arrays.asList(simple, objects), out);
        XSSFWorkbook result = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
        XSSFSheet sheet = result.getSheet("Sheet1");
        assertEquals("a", sheet.getRow(3).getCell(0).getStringCellValue());
        assertEquals(IndexedColors.GREEN.getIndex(), color(sheet, 3, 0));
        assertEquals(IndexedColors.RED.getIndex(), color(sheet, 3, 1));
        assertEquals("d", sheet.getRow(4).getCell(1).getStringCellValue());
        assertEquals(IndexedColors.YELLOW.getIndex(), color(sheet, 4, 1));
        // The mould applies only to cell (4,1), not to the whole row.
        assertNotEquals(IndexedColors.YELLOW.getIndex(), color(sheet, 4, 0));
        assertEquals(42.0, sheet.getRow(4).getCell(2).getNumericCellValue());
        assertEquals(2.5, sheet.getRow(4).getCell(3).getNumericCellValue());
        assertEquals("n/a", sheet.getRow(4).getCell(4).getStringCellValue());
        // 12345678901234 is exactly representable as a double, so the comparison is exact.
        assertEquals(12345678901234.0, sheet.getRow(4).getCell(5).getNumericCellValue());
        assertEquals(19.99, sheet.getRow(4).getCell(6).getNumericCellValue());
        XSSFRow person = result.getSheet("People").getRow(0);
        // Starting at column 1, name fills cell 1 and city fills cell 2, so age, which has no
        // getter, takes no column.
        assertEquals("Ann", person.getCell(1).getStringCellValue());
        assertEquals("Oslo", person.getCell(2).getStringCellValue());

        // 模板也可来自类路径资源
        Path classes = Paths.get(ExcelUtilTest.class.getResource("/").toURI());
        writeTemplate(classes.resolve("export-template.xlsx").toFile());
        ByteArrayOutputStream fromResource = new ByteArrayOutputStream();
        // A String argument is looked up as a classpath resource rather than opened as a File.
        ExcelUtil.exportAsTemp("/export-template.xlsx", Collections.singletonList(simple), fromResource);
        XSSFSheet resourceSheet = new XSSFWorkbook(new ByteArrayInputStream(fromResource.toByteArray())).getSheet("Sheet1");
        // With the same data, "c" lands at (4,0) and (4,1) is yellow again.
        assertEquals("c", resourceSheet.getRow(4).getCell(0).getStringCellValue());
        assertEquals(IndexedColors.YELLOW.getIndex(), color(resourceSheet, 4, 1));
    }
}
