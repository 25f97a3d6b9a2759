/*
 * Checks that WordFileUtil extracts the text of a .docx built here with POI and of a Word 97 .doc
 * from the test resources. Each file's bytes must stay unchanged, and an empty or null path must
 * give null.
 */
package com.velsato.tools.file.word;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordFileUtilTest {

    @Test
    void readsDocxTextWithoutChangingTheFile(@TempDir Path dir) throws Exception {
        File docx = dir.resolve("note.docx").toFile();
        // Two paragraphs, one mixing Chinese and English, are saved to the temp folder.
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("第一段 first paragraph");
        doc.createParagraph().createRun().setText("second paragraph");
        try (OutputStream out = new FileOutputStream(docx)) {
            doc.write(out);
        }
        // The bytes are kept to prove that extraction leaves the file unchanged.
        byte[] before = Files.readAllBytes(docx.toPath());
        String text = WordFileUtil.readExcelByPOIXMLTextExtractor(docx.getPath());
        assertTrue(text.contains("第一段 first paragraph"), text);
        assertTrue(text.contains("second paragraph"), text);
        assertArrayEquals(before, Files.readAllBytes(docx.toPath()));
        // An empty path gives null rather than an exception.
        assertNull(WordFileUtil.readExcelByPOIXMLTextExtractor(""));
    }

    @Test
    void readsDocText() throws Exception {
        // sample.doc 由 LibreOffice 生成（Word 97 格式）
        Path doc = Paths.get(WordFileUtilTest.class.getResource("/sample.doc").toURI());
        byte[] before = Files.readAllBytes(doc);
        String text = WordFileUtil.readExcelByWordExtractor(doc.toString());
        assertTrue(text.contains("Hello from a Word 97 document."), text);
        assertTrue(text.contains("Second paragraph 中文."), text);
        assertArrayEquals(before, Files.readAllBytes(doc));
        assertNull(WordFileUtil.readExcelByWordExtractor(null));
    }
}
