/*
 * Classifies files in two ways. The name checks compare the path's suffix with comma-separated
 * lists. The content checks read the first 28 bytes, turn them into hex and search for each
 * FileType signature. Every content predicate calls getTypeByFilePath and compares the result with
 * a fixed set of constants. A null result, meaning no match, counts as false. Each content check
 * opens and reads the file again.
 */
package com.velsato.tools.file.type;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.file.SpecialTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileTypeJudge {
    /**
     * These lists are public and not final, and every name check reads them at call time, so
     * reassigning one changes later results. Matching is exact and case-sensitive, so the suffix
     * must have the same form as the entries, dot included.
     */
    public static String TEXT_SUFFIX = ".txt";
    public static String PICTURE_SUFFIX = ".bmp,.jpg,.jpeg,.png,.gif,.tiff,.psd,.dwg,.svg,.pcx,.dxf,.wmf,.emf,.lic,.fli,.flc,.eps,.tga";
    public static String VIDEO_SUFFIX = ".avi,.rmvb,.rm,.asf,.divx,.mpg,.mpeg,.mpe,.wmv,.mp4,.mkv,.vob,.flv,.wav,.mid,.v4xm,.mov,.ram,.ts";

    public static boolean isImageByName(String filePath) {
        String suffix = SpecialTools.getSuffix(filePath);
        if (!StringUtil.isEmpty(suffix)) {
            // Commas around both sides restrict matches to whole entries. ",.bmp,.jpg,...,"
            // contains ",.jpg," but not ",.jp,".
            return ("," + PICTURE_SUFFIX + ",").contains("," + suffix + ",");
        } else {
            return false;
        }
    }

    public static boolean isTextByName(String filePath) {
        String suffix = SpecialTools.getSuffix(filePath);
        if (!StringUtil.isEmpty(suffix)) {
            return ("," + TEXT_SUFFIX + ",").contains("," + suffix + ",");
        } else {
            return false;
        }
    }

    public static boolean isVideoByName(String filePath) {
        String suffix = SpecialTools.getSuffix(filePath);
        if (!StringUtil.isEmpty(suffix)) {
            return ("," + VIDEO_SUFFIX + ",").contains("," + suffix + ",");
        } else {
            return false;
        }
    }

    public static FileType getTypeByFilePath(String filePath) throws IOException {
        String fileHead = getFileContent(filePath);
        return getTypeByFileHead(fileHead);
    }

    public static FileType getTypeByFileHead(String fileHead) {
        if (fileHead != null && fileHead.length() != 0) {
            // bytesToHexString produces lowercase hex, so the head is uppercased. A signature
            // written with lowercase letters would never match.
            fileHead = fileHead.toUpperCase();
            FileType[] fileTypes = FileType.values();
            for (FileType type : fileTypes) {
                // 只在整字节位置匹配签名
                int index = fileHead.indexOf(type.getValue());
                // Each byte is two hex characters, so a hit at an odd index straddles two bytes
                // and is skipped. A signature found at index 3 is searched for again from 4. A hit
                // at index 0 is accepted at once. Signatures may match anywhere within the 28
                // bytes, not only at the start.
                while (index > 0 && index % 2 != 0) {
                    index = fileHead.indexOf(type.getValue(), index + 1);
                }
                // The first FileType in declaration order whose signature appears wins, so an
                // earlier short signature can hide a later, longer one.
                if (index >= 0) {
                    return type;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static boolean isText(String filePath) throws IOException {
        FileType fileType = getTypeByFilePath(filePath);
        if (null == fileType) {
            return false;
        }
        return fileType == FileType.RTF || fileType == FileType.XML || fileType == FileType.EML || fileType == FileType.HTML;
    }

    public static boolean isImage(String filePath) throws IOException {
        FileType fileType = getTypeByFilePath(filePath);
        if (null == fileType) {
            return false;
        }
        return fileType == FileType.JPEG || fileType == FileType.PNG || fileType == FileType.GIF || fileType == FileType.TIFF || fileType == FileType.BMP || fileType == FileType.DWG || fileType == FileType.PSD;
    }

    public static boolean isVideo(String filePath) throws IOException {
        FileType fileType = getTypeByFilePath(filePath);
        if (null == fileType) {
            return false;
        }
        return fileType == FileType.WAV || fileType == FileType.AVI || fileType == FileType.RAM || fileType == FileType.WMV || fileType == FileType.RM || fileType == FileType.MPG || fileType == FileType.MOV || fileType == FileType.ASF || fileType == FileType.MID || fileType == FileType.RMVB || fileType == FileType.FLV || fileType == FileType.MP4 || fileType == FileType.OV01 || fileType == FileType.OV02 || fileType == FileType.V4XM || fileType == FileType.OV03 || fileType == FileType.TS;
    }

    public static boolean isZip(String filePath) throws IOException {
        FileType fileType = getTypeByFilePath(filePath);
        if (null == fileType) {
            return false;
        }
        return fileType == FileType.ZIP;
    }

    public static boolean isPDF(String filePath) throws IOException {
        FileType fileType = getTypeByFilePath(filePath);
        if (null == fileType) {
            return false;
        }
        return fileType == FileType.PDF;
    }

    private static String getFileContent(String filePath) throws IOException {
        // A single read of up to 28 bytes is made. Positions it does not fill stay zero and appear
        // as "00" pairs in the hex.
        byte[] bytes = new byte[28];
        InputStream inputStream = null;
        try {
            // A missing file makes this constructor throw FileNotFoundException, which the caller
            // sees as an IOException.
            inputStream = new FileInputStream(filePath);
            inputStream.read(bytes, 0, 28);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return bytesToHexString(bytes);
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // The only caller passes a 28-byte array, so this null branch is not reached from it.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; ++i) {
            // Masking with 255 maps signed bytes to 0–255, so -1 becomes ff and 10 becomes "a",
            // which is padded to "0a". That makes two characters per byte, so 28 bytes give 56
            // characters.
            int value = src[i] & 255;
            String hexValue = Integer.toHexString(value);
            if (hexValue.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexValue);
        }
        return stringBuilder.toString();
    }
}
