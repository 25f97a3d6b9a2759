/*
 * Runs the same zip scenarios against three implementations: ZipServiceImpl through the
 * IZipService interface, CompressUtilLingala, and the static CompressUtilTrueZip. Each test starts
 * from a fresh tree built by makeSource: src/a.txt, src/sub/b.txt and c.txt next to src.
 * ZipServiceImpl reports failures as false while CompressUtilLingala throws, so the paired tests
 * differ on wrong passwords, missing files and entries that climb out of the target folder.
 */
package com.velsato.tools.file.compress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.file.compress.service.ZipServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.FileHeader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressTest {

    @TempDir
    Path dir;

    private Path src;

    /**
     * Runs before each test, so every test gets the same three files in its own temporary
     * directory.
     */
    @BeforeEach
    void makeSource() throws Exception {
        src = dir.resolve("src");
        write(src.resolve("a.txt"), "alpha");
        write(src.resolve("sub/b.txt"), "bravo");
        write(dir.resolve("c.txt"), "charlie");
    }

    /**
     * Creates any missing parent folders first, so nested paths such as sub/b.txt can be written.
     */
    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Keeps only file entries and sorts them, so the comparisons ignore directory headers and
     * archive order.
     */
    private static List<String> names(List<FileHeader> headers) {
        List<String> names = new ArrayList<String>();
        for (FileHeader h : headers) {
            if (!h.isDirectory()) {
                names.add(h.getFileName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Builds an archive with the JDK writer, bypassing the code under test, so that names such as
     * ../evil.txt or GB2312 names are stored exactly as given.
     */
    private static void writeZip(File zip, Charset charset, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), charset)) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("content of " + entry).getBytes(charset));
                out.closeEntry();
            }
        }
    }

    /**
     * The absolute path of a name inside the temp directory, as the string the zip APIs take.
     */
    private String path(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void zipService() throws Exception {
        IZipService zip = new ZipServiceImpl();
        // Zipping the folder without a password keeps the folder name as the entry prefix, giving
        // src/a.txt.
        assertTrue(zip.zip(src.toString(), path("plain.zip"), null));
        assertEquals(Arrays.asList("src/a.txt", "src/sub/b.txt"), names(zip.listAllFiles(path("plain.zip"))));
        assertTrue(zip.isZipFile(path("plain.zip")));
        assertFalse(zip.isZipFile(path("c.txt")));
        assertFalse(zip.isEncrypted(path("plain.zip")));

        // With a password and false as the fourth argument, the entries are listed without the
        // src/ prefix.
        assertTrue(zip.zip(src.toString(), path("secret.zip"), "pw", false));
        assertTrue(zip.isEncrypted(path("secret.zip")));
        assertEquals(Arrays.asList("a.txt", "sub/b.txt"), names(zip.listAllFiles(path("secret.zip"))));
        // A null password on an encrypted archive returns false instead of throwing.
        assertFalse(zip.unzip(path("secret.zip"), path("out"), null));
        assertTrue(zip.unzip(path("secret.zip"), path("out"), "pw"));
        assertEquals("bravo", read(dir.resolve("out/sub/b.txt")));

        // Adds c.txt under the extra/ folder inside the archive.
        assertTrue(zip.addOneFile(path("plain.zip"), "extra/", path("c.txt"), null));
        // Deletes by full entry name, so the src/ prefix is required.
        assertTrue(zip.deleteOneFile(path("plain.zip"), "src/a.txt", null));
        assertEquals(Arrays.asList("extra/c.txt", "src/sub/b.txt"), names(zip.listAllFiles(path("plain.zip"))));
        // Extraction keeps the entry's folder path under the target, giving one/extra/c.txt.
        assertTrue(zip.unzipOneFile(path("plain.zip"), path("one"), "extra/c.txt", null));
        assertEquals("charlie", read(dir.resolve("one/extra/c.txt")));
        // Adding to the encrypted archive without its password fails.
        assertFalse(zip.addOneFile(path("secret.zip"), null, path("c.txt"), null));

        // A list of files is stored flat, by file name only.
        assertTrue(zip.zip(Arrays.asList(path("c.txt"), src.resolve("a.txt").toString()), path("list.zip"), null));
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(zip.listAllFiles(path("list.zip"))));
        // An empty list gives false, and a list with one missing file fails as a whole.
        assertFalse(zip.zip(new ArrayList<String>(), path("none.zip"), null));
        assertFalse(zip.zip(Arrays.asList(path("c.txt"), path("missing.txt")), path("part.zip"), null));
        // 带密码压缩一组文件时，追加的文件同样加密
        assertTrue(zip.zip(Arrays.asList(path("c.txt"), src.resolve("a.txt").toString()), path("locked.zip"), "pw"));
        // Every entry, not just the first one, must be encrypted.
        for (FileHeader h : zip.listAllFiles(path("locked.zip"))) {
            assertTrue(h.isEncrypted(), h.getFileName());
        }

        // The entry name climbs one level above the target folder.
        writeZip(dir.resolve("evil.zip").toFile(), StandardCharsets.UTF_8, "../evil.txt");
        assertFalse(zip.unzip(path("evil.zip"), path("safe"), null));
        assertFalse(zip.unzipOneFile(path("evil.zip"), path("safe"), "../evil.txt", null));
        // evil.txt must not appear next to safe, which shows nothing was written outside the
        // target.
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }

    @Test
    void lingalaUtil() throws Exception {
        CompressUtilLingala zip = new CompressUtilLingala();
        assertTrue(zip.zip(src.toString(), path("plain.zip"), null));
        assertEquals(Arrays.asList("src/a.txt", "src/sub/b.txt"), names(zip.listAllFiles(path("plain.zip"))));
        assertTrue(zip.isZipFile(path("plain.zip")));
        assertFalse(zip.isEncrypted(path("plain.zip")));

        assertTrue(zip.zip(src.toString(), path("secret.zip"), "pw", false));
        assertTrue(zip.isEncrypted(path("secret.zip")));
        // Here a missing password throws rather than returning false.
        assertThrows(Exception.class, () -> zip.unzip(path("secret.zip"), path("out"), null));
        assertTrue(zip.unzip(path("secret.zip"), path("out"), "pw"));
        assertEquals("alpha", read(dir.resolve("out/a.txt")));

        assertTrue(zip.addOneFile(path("plain.zip"), "extra/", path("c.txt"), null));
        assertTrue(zip.deleteOneFile(path("plain.zip"), "src/a.txt", null));
        assertEquals(Arrays.asList("extra/c.txt", "src/sub/b.txt"), names(zip.listAllFiles(path("plain.zip"))));
        // Extracts a nested entry, and its src/sub path is recreated under one.
        assertTrue(zip.unzipOneFile(path("plain.zip"), path("one"), "src/sub/b.txt", null));
        assertEquals("bravo", read(dir.resolve("one/src/sub/b.txt")));
        // Adding a file that does not exist throws.
        assertThrows(Exception.class, () -> zip.addOneFile(path("plain.zip"), null, path("missing.txt"), null));

        assertTrue(zip.zip(Arrays.asList(path("c.txt"), src.resolve("a.txt").toString()), path("list.zip"), null));
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(zip.listAllFiles(path("list.zip"))));
        assertTrue(zip.zip(Arrays.asList(path("c.txt"), src.resolve("a.txt").toString()), path("locked.zip"), "pw"));
        for (FileHeader h : zip.listAllFiles(path("locked.zip"))) {
            assertTrue(h.isEncrypted(), h.getFileName());
        }

        writeZip(dir.resolve("evil.zip").toFile(), StandardCharsets.UTF_8, "../evil.txt");
        // Both full extraction and single-entry extraction of the climbing entry throw.
        assertThrows(Exception.class, () -> zip.unzip(path("evil.zip"), path("safe"), null));
        assertThrows(Exception.class, () -> zip.unzipOneFile(path("evil.zip"), path("safe"), "../evil.txt", null));
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }

    @Test
    void trueZipUnzipsGb2312NamesFlatAndZipsFolder() throws Exception {
        // Entry names and contents are written in GB2312, a charset other than UTF-8.
        Charset gb2312 = Charset.forName("GB2312");
        writeZip(dir.resolve("cn.zip").toFile(), gb2312, "目录/中文.txt", "根.txt");
        // unzip drops folder paths, so 目录/中文.txt is extracted straight to cn/中文.txt.
        assertTrue(CompressUtilTrueZip.unzip(path("cn.zip"), path("cn")));
        // Compared as GB2312 because writeZip encoded the content that way.
        assertEquals("content of 目录/中文.txt", new String(Files.readAllBytes(dir.resolve("cn/中文.txt")), gb2312));
        assertTrue(Files.exists(dir.resolve("cn/根.txt")));

        // doZip keeps the folder name as the prefix of each entry.
        assertTrue(CompressUtilTrueZip.doZip(src.toString(), path("packed.zip")));
        List<String> entries = new ArrayList<String>();
        // Reads the entries back with the JDK reader, independent of the code under test.
        try (ZipFile packed = new ZipFile(path("packed.zip"))) {
            for (ZipEntry e : Collections.list(packed.entries())) {
                if (!e.isDirectory()) {
                    entries.add(e.getName());
                }
            }
        }
        Collections.sort(entries);
        assertEquals(Arrays.asList("src/a.txt", "src/sub/b.txt"), entries);
    }
}
