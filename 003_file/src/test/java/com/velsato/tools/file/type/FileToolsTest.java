/*
 * Covers four helpers. FileTypeJudge is tested by extension and by the leading bytes of real
 * files, CharsetUtils by detection and conversion, XMLParser together with XMLReaderUtil, and
 * SpecialTools by line counts, suffixes and bounded folder listing. Files are built in a per-test
 * temporary folder through the two write helpers, and the text helper encodes with the charset it
 * is given.
 */
package com.velsato.tools.file.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.file.SpecialTools;
import com.velsato.tools.file.encode.CharsetType;
import com.velsato.tools.file.encode.CharsetUtils;
import com.velsato.tools.file.xml.XMLParser;
import com.velsato.tools.file.xml.XMLReaderUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolsTest {

    @TempDir
    Path dir;

    private File write(String name, byte[] bytes) throws Exception {
        File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private File write(String name, String text, Charset charset) throws Exception {
        return write(name, text.getBytes(charset));
    }

    @Test
    void judgesTypeByNameAndByHeader() throws Exception {
        // The ByName checks look only at the name: noext has no extension, and zip is not a video
        // type.
        assertTrue(FileTypeJudge.isImageByName("a/b/photo.jpeg"));
        assertTrue(FileTypeJudge.isTextByName("notes.txt"));
        assertTrue(FileTypeJudge.isVideoByName("movie.mkv"));
        assertFalse(FileTypeJudge.isImageByName("noext"));
        assertFalse(FileTypeJudge.isVideoByName("archive.zip"));

        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Each pair is an ImageIO format name and an extension. The format name is also the
        // FileType constant expected from the header, so JPEG maps to FileType.JPEG.
        String[][] formats = {{"PNG", "png"}, {"JPEG", "jpg"}, {"GIF", "gif"}};
        for (String[] f : formats) {
            File file = dir.resolve("img." + f[1]).toFile();
            ImageIO.write(image, f[0], file);
            assertEquals(FileType.valueOf(f[0]), FileTypeJudge.getTypeByFilePath(file.getPath()));
            assertTrue(FileTypeJudge.isImage(file.getPath()));
        }
        File zip = dir.resolve("a.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x.txt"));
            out.write(1);
        }
        assertTrue(FileTypeJudge.isZip(zip.getPath()));
        // ISO-8859-1 writes each character as one byte, giving a PDF header followed by a binary
        // comment line.
        assertTrue(FileTypeJudge.isPDF(write("doc.pdf", "%PDF-1.4\n%âãÏÓ\n", StandardCharsets.ISO_8859_1).getPath()));
        File xml = write("data.xml", "<?xml version=\"1.0\"?><a/>", StandardCharsets.UTF_8);
        assertEquals(FileType.XML, FileTypeJudge.getTypeByFilePath(xml.getPath()));
        assertTrue(FileTypeJudge.isText(xml.getPath()));
        assertFalse(FileTypeJudge.isZip(xml.getPath()));

        // 28 bytes of 0x11 match no known header, so the type is null and the file is not an
        // image.
        byte[] unknown = new byte[28];
        Arrays.fill(unknown, (byte) 0x11);
        assertNull(FileTypeJudge.getTypeByFilePath(write("blob.bin", unknown).getPath()));
        assertFalse(FileTypeJudge.isImage(dir.resolve("blob.bin").toString()));
        // An empty header string gives null.
        assertNull(FileTypeJudge.getTypeByFileHead(""));
    }

    @Test
    void detectsAndChangesCharsets() throws Exception {
        String chinese = "中华人民共和国是一个历史悠久的国家，汉字是世界上最古老的文字之一。我们今天学习中文编码的识别。";
        StringBuilder text = new StringBuilder();
        // Twenty copies of the sentence give the detector enough text to decide.
        for (int i = 0; i < 20; i++) {
            text.append(chinese).append('\n');
        }
        assertEquals("UTF-8", CharsetUtils.getCharsetByDetector(write("u.txt", text.toString(), StandardCharsets.UTF_8).getPath()));
        // The toString of the shared proxy, taken after the first detection, is the baseline for
        // the second detection.
        String detectors = info.monitorenter.cpdetector.io.CodepageDetectorProxy.getInstance().toString();
        String gb = CharsetUtils.getCharsetByDetector(write("g.txt", text.toString(), Charset.forName("GBK")).getPath());
        // 重复探测不再向全局探测器代理追加探测器
        assertEquals(detectors, info.monitorenter.cpdetector.io.CodepageDetectorProxy.getInstance().toString());
        // GBK bytes may be reported as any of the three GB names.
        assertTrue(Arrays.asList("GB2312", "GBK", "GB18030").contains(gb), gb);

        // Pure ASCII text gives US_ASCII, and text containing Chinese gives UTF_8.
        assertEquals(CharsetType.US_ASCII, CharsetUtils.getCharset("plain"));
        assertEquals(CharsetType.UTF_8, CharsetUtils.getCharset("中文"));
        CharsetUtils utils = new CharsetUtils();
        assertEquals("中文", utils.changeCharset("中文", CharsetType.UTF_8));
        // The expected value is the UTF-8 bytes of the text read back as ISO-8859-1: 中文 is six
        // bytes, so the result is six characters.
        assertEquals(new String("中文".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
                utils.changeCharset("中文", CharsetType.ISO_8859_1));
        // Empty input gives null.
        assertNull(utils.changeCharset("", CharsetType.GBK));
    }

    @Test
    void parsesXmlFromFileAndStreamWithoutExternalEntities() throws Exception {
        // A size of 12345678901 is beyond the int range, so only getLongValue can read it.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><books><book id=\"7\" size=\"12345678901\" title=\"书\"/></books>";
        Document fromFile = XMLParser.createXMLParser(write("b.xml", xml, StandardCharsets.UTF_8).getPath());
        Element book = fromFile.getRootElement().element("book");
        assertEquals("书", XMLReaderUtil.getStringValue(book, "title"));
        assertEquals(7, XMLReaderUtil.getIntValue(book, "id"));
        assertEquals(12345678901L, XMLReaderUtil.getLongValue(book, "size"));
        Document fromStream = XMLParser.createXMLParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        assertEquals("7", fromStream.getRootElement().element("book").attributeValue("id"));

        File notXml = write("n.xml", "just text", StandardCharsets.UTF_8);
        assertThrows(Exception.class, () -> XMLParser.createXMLParser(notXml.getPath()));

        File secret = write("secret.txt", "TOP-SECRET", StandardCharsets.UTF_8);
        // The DOCTYPE declares an external entity that points at the temp file, and the parsed
        // text must not contain that file's content.
        String xxe = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY s SYSTEM \"" + secret.toURI() + "\">]><r>&s;</r>";
        Document doc = XMLParser.createXMLParser(write("xxe.xml", xxe, StandardCharsets.UTF_8).getPath());
        assertFalse(doc.getRootElement().getText().contains("TOP-SECRET"));
    }

    @Test
    void specialTools() throws Exception {
        // Three lines, each ending with a newline, count as 3, not 4.
        assertEquals(3, SpecialTools.getFileLineNum(write("l.txt", "a\nb\nc\n", StandardCharsets.UTF_8).getPath()));
        // These cases take the suffix from the last segment of the path. x.y.jpg gives .jpg, and
        // ./a.txt gives .txt. A leading dot alone, a dot only in the host and an empty string all
        // give null.
        assertEquals(".jpg", SpecialTools.getSuffix("http://host/x.y.jpg"));
        assertNull(SpecialTools.getSuffix(".hidden"));
        assertEquals(".txt", SpecialTools.getSuffix("./a.txt"));
        assertNull(SpecialTools.getSuffix("http://host.com/file"));
        assertNull(SpecialTools.getSuffix(""));
        Path folder = Files.createDirectory(dir.resolve("many"));
        for (int i = 0; i < 5; i++) {
            // Files f0 to f4 are created, with even numbers ending in .log, so f0, f2 and f4 make
            // 3 matches under the limit of 10.
            Files.createFile(folder.resolve("f" + i + (i % 2 == 0 ? ".log" : ".txt")));
        }
        List<String> logs = SpecialTools.getNfilesFromHugeFolderAbs(folder.toString(), 10, p -> p.toString().endsWith(".log"));
        assertEquals(3, logs.size());
        // A limit of 2 caps the list even though all five files match.
        assertEquals(2, SpecialTools.getNfilesFromHugeFolderAbs(folder.toString(), 2, p -> true).size());
    }
}
