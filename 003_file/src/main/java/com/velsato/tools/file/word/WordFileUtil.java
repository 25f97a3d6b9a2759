/*
 * Reads the plain text of a Word document given its file path and returns it as a String, or null
 * when StringUtil.isEmpty reports the path empty. The first method handles the binary format
 * through HWPF's WordExtractor, and the second handles the XML-package format by opening an
 * OPCPackage and running an XWPFWordExtractor over it.
 */
package com.velsato.tools.file.word;

import com.velsato.tools.common.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.POIXMLTextExtractor;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;

public class WordFileUtil {

    /**
     * 功能描述：通过 WordExtractor 读取word文档
     * @param filePath
     * @return
     * @throws Exception
     */
    public static String readExcelByWordExtractor(String filePath) throws Exception {
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }
        WordExtractor ex = null;
        InputStream is = new FileInputStream(new File(filePath));
        try {
            // If the constructor throws, the finally block still closes the stream and the
            // exception propagates, so ex is never null when getText runs.
            ex = new WordExtractor(is);
        } finally {
            // The stream is closed as soon as the extractor exists, before getText is called.
            is.close();
        }
        String text = ex.getText();
        ex.close();
        return text;
    }

    /**
     * 功能描述：通过 POIXMLTextExtractor 读取word文档
     * @param filePath
     * @return
     * @throws Exception
     */
    public static String readExcelByPOIXMLTextExtractor(String filePath) throws Exception {
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }
        POIXMLTextExtractor extractor = null;
        OPCPackage opcPackage = null;
        try {
            // The package is opened read-only, so closing it does not write anything back to the
            // file.
            opcPackage = OPCPackage.open(filePath, PackageAccess.READ);
            extractor = new XWPFWordExtractor(opcPackage);
            return extractor.getText();
        } finally {
            if (extractor != null) {
                extractor.close();
            }
            if (opcPackage != null) {
                opcPackage.close();
            }
        }
    }

}
