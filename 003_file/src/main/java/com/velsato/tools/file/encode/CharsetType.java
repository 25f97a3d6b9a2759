/*
 * Lists the Java charset names this package tests strings against or converts them to, with OTHERS
 * as the fallback when none match; toString gives the charset name.
 */
package com.velsato.tools.file.encode;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能说明: 字符集类型枚举
 * </p>
 */
public enum CharsetType {
	US_ASCII("US-ASCII"),
	ISO_8859_1("ISO-8859-1"),
	UTF_8("UTF-8"),
	UTF_16BE("UTF-16BE"),
	UTF_16LE("UTF-16LE"),
	UTF_16("UTF-16"),
	GBK("GBK"),
	OTHERS("OTHERS");

	private String type;

	CharsetType(String type) {
		this.type = type;
	}

	@Override
	public String toString(){
		return this.type;
	}

	/**
	 * Builds a new list of every constant except OTHERS, in the order getCharset tries them, so
	 * US_ASCII is chosen whenever a string fits it.
	 */
	public static List<CharsetType> getList() {
		List<CharsetType> ctList = new ArrayList<CharsetType>();

		ctList.add(US_ASCII);
		ctList.add(ISO_8859_1);
		ctList.add(UTF_8);
		ctList.add(UTF_16BE);
		ctList.add(UTF_16LE);
		ctList.add(UTF_16);
		ctList.add(GBK);

		return ctList;
	}
}
