package com.velsato.tools.file.xml;

import org.dom4j.Element;

/**
 * XML Element 节点内容读取类
 */
public final class XMLReaderUtil {

	/**
	 * 获取节点属性值
	 *
	 * @param element  XML节点
	 * @param attrName 属性名
	 * @return
	 */
	public static String getStringValue(Element element, String attrName) {
		// dom4j returns null when the attribute is missing.
		return element.attributeValue(attrName);
	}

	/**
	 * 获取节点属性值
	 *
	 * @param element  XML节点
	 * @param attrName 属性名
	 * @return
	 */
	public static int getIntValue(Element element, String attrName) {
		// A missing attribute or non-numeric text, including surrounding spaces like " 12", throws
		// NumberFormatException.
		return Integer.valueOf(getStringValue(element, attrName));
	}

	/**
	 * 获取节点属性值
	 *
	 * @param element  XML节点
	 * @param attrName 属性名
	 * @return
	 */
	public static long getLongValue(Element element, String attrName) {
		// This fails the same way as getIntValue, and also on values outside the long range.
		return Long.valueOf(getStringValue(element, attrName));
	}
}
