/*
 * Parses XML from a file path or an InputStream into a dom4j Document, decoding the bytes with a
 * named charset that defaults to UTF-8 for the path-only overload. Each parsing overload wraps the
 * source in a BufferedReader, configures a fresh SAXReader through disableExternalEntities before
 * reading, and closes the reader quietly afterwards. A null document is turned into an exception:
 * a RuntimeException for streams and a checked Exception for files.
 */
package com.velsato.tools.file.xml;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 
 * XML文件解析类
 */
public final class XMLParser {
	/**
	 * 根据文件路径对XML文档进行解析
	 * 
	 * @param fileName XML文件路径
	 * @return
	 * @throws Exception
	 */
	public static Document createXMLParser(String fileName) throws Exception {
		return createXMLParser(fileName, "UTF-8");
	}


	/**
	 * 解析XML输入流
	 * 
	 * @param input XML输入流
	 * @param encodingFormat 参数编码格式
	 * @return
	 * @throws Exception
	 */
	public static Document createXMLParser(InputStream input, String encodingFormat)
			throws Exception {
		BufferedReader br = null;
		Document doc=null;
		try {
			// An unknown charset name makes InputStreamReader throw before any parsing happens.
			br = new BufferedReader(new InputStreamReader(input, encodingFormat));
			SAXReader reader = new SAXReader();
			// The features must be set before read so they apply to this parse; setFeature throws
			// if the underlying parser does not recognise a feature name.
			disableExternalEntities(reader);
			reader.setEncoding(encodingFormat);
			doc = reader.read(br);
		} finally {
			// Closing the BufferedReader also closes the caller's InputStream; closeQuietly keeps
			// a close error from hiding a parse exception.
			IOUtils.closeQuietly(br);
		}
		if (doc == null) {
			throw new RuntimeException("请确认文件是否是XML文件或者编码格式是否正确");
		}
		return doc;
	}

	/**
	 * 解析XML文件
	 * 
	 * @param fileName XML文件路径
	 * @param encodingFormat 编码格式
	 * @return
	 * @throws Exception
	 */
	public static Document createXMLParser(String fileName, String encodingFormat) throws Exception {
		BufferedReader br = null;
		Document doc = null;
		try {
			// If FileInputStream fails, br stays null and closeQuietly ignores it.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),
					encodingFormat));
			SAXReader reader = new SAXReader();
			disableExternalEntities(reader);
			reader.setEncoding(encodingFormat);
			doc = reader.read(br);
		} finally {
			IOUtils.closeQuietly(br);
		}
		if (doc == null) {
			throw new Exception("请确认文件是否是XML文件或者编码格式是否正确");
		}
		return doc;
	}

	/**
	 * 禁止解析外部实体和外部DTD
	 */
	private static void disableExternalEntities(SAXReader reader) throws Exception {
		// Stops expansion of external general entities and external parameter entities.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Stops the non-validating parser from fetching an external DTD.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
