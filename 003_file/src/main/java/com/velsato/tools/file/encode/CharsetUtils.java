/*
 * Guesses text encodings in two ways. getCharset round-trips a string through each CharsetType
 * until one reproduces it, while getCharsetByDetector has the cpdetector proxy inspect a file's
 * bytes. changeCharset encodes a string with the charset getCharset picks and decodes the bytes
 * with a chosen target charset.
 */
package com.velsato.tools.file.encode;

import com.velsato.tools.common.string.StringUtil;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.ByteOrderMarkDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class CharsetUtils {
	/**
	 * 探测器代理为全局单例，探测器只需添加一次
	 */
	private static boolean isDetectorReady = false;

	/**
	 * 将字符串从一种字符集转换为另一种字符集
	 *
	 * @param str 原字符串
	 * @param newCharsetType 新字符集
	 * @return 新字符集字符串
	 * @throws UnsupportedEncodingException
	 */
	public String changeCharset(String str, CharsetType newCharsetType) throws UnsupportedEncodingException {
		// Input that StringUtil.isEmpty accepts returns null rather than a string.
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		// 用旧的字符编码得到字节组
		byte[] bs = str.getBytes(getCharset(str).toString());
		// 用新的字符编码生成字符串
		return new String(bs, newCharsetType.toString());
	}

	/**
	 * 不推荐使用
	 *
	 * @param str
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@Deprecated
	public static CharsetType getCharset(String str) throws UnsupportedEncodingException {
		// Returns the first type in getList order that round-trips str. "abc" gives US_ASCII; "é"
		// becomes ? under US-ASCII, so ISO_8859_1 is the first match.
		List<CharsetType> ctList = CharsetType.getList();
		if(null != ctList) {
			for (CharsetType ct : ctList) {
				if (isThisType(str, ct)) {
					return ct;
				}
			}
		}

		return CharsetType.OTHERS;
	}

	/**
	 * 测试该字符串是否为某种字符编码类型
	 *
	 * @param str
	 * @param charsetType
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static boolean isThisType(String str, CharsetType charsetType) throws UnsupportedEncodingException {
		// Encoding replaces characters the charset cannot represent, so the decoded string then
		// differs from str and the test fails.
		if (str.equals(new String(str.getBytes(charsetType.toString()), charsetType.toString()))) {
			return true;
		}
		return false;
	}

	/**
	 * 功能说明：使用cpDetector组件判断文件编码集
	 *
	 * @param fileName 文件全路径
	 * @return 字符集字符串
	 */
	public static String getCharsetByDetector(String fileName) throws IOException {
		// 获取探测器代理实例
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		// The flag keeps the detectors from being added to the shared proxy again on every call.
		if (!isDetectorReady) {
			// 指明至少一个验证实例
			detector.add(new ParsingDetector(false));
			// 指明至少一个验证实例
			detector.add(new ByteOrderMarkDetector());
			// 指明至少一个验证实例
			detector.add(JChardetFacade.getInstance());
			// 指明至少一个验证实例
			detector.add(ASCIIDetector.getInstance());
			// 指明至少一个验证实例
			detector.add(UnicodeDetector.getInstance());
			isDetectorReady = true;
		}
		// 指明文档
		File file = new File(fileName);
		// 确定文件类型
		Charset charset = detector.detectCodepage(file.toURI().toURL());
		// The detected Charset is returned as its name string.
		return charset.toString();
	}
}
