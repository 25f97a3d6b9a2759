/*
 * Converts fields between strings and typed values in both directions. The array methods pick a
 * type for each index and then call the single-value method. An index falls back to STRING when
 * the types array is null, too short, or holds null there. Dates use yyyy-MM-dd and datetimes use
 * yyyy-MM-dd HH:mm:ss both ways, with a new SimpleDateFormat built on each call. Empty strings
 * parse to null, and null objects format to "".
 */
package com.velsato.tools.file.stream.utils;

import com.velsato.tools.common.string.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ObjectStringConvert {

	public static Object[] stringtArray2Object(String[] stringArray,
			DataType[] dataTypes) {
		Object[] objectArr = new Object[stringArray.length];
		for (int i = 0; i < stringArray.length; i++) {
			DataType dataType = DataType.STRING;
			// A types array shorter than the values leaves the rest as STRING; for example, values
			// {"1","2","3"} with {INTEGER} give 1, 2 and "3".
			if (null != dataTypes && dataTypes.length > i
					&& null != dataTypes[i]) {
				dataType = dataTypes[i];
			}
			objectArr[i] = string2Object(stringArray[i], dataType);
		}
		return objectArr;
	}

	public static Object string2Object(String value, DataType dataType) {
		DataType resolvedType = DataType.STRING;
		// The emptiness test runs before the type is looked at, so an empty value gives null even
		// for STRING.
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		if (null != dataType) {
			resolvedType = dataType;
		}
		switch (resolvedType) {
		case STRING: {
			return value;
		}
		case DATE: {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parseObject(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		case DATETIME: {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parseObject(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		case INTEGER: {
			try {
				// Exact integers are tried first. Otherwise the value is parsed as a double and
				// truncated toward zero, so "3.9" gives 3 and "-2.5" gives -2. Text that neither
				// parse accepts gives null.
				return Integer.valueOf(value);
			} catch (Exception e) {
			}
			try {
				return Double.valueOf(value).intValue();
			} catch (Exception e) {
			}
			return null;
		}
		case DOUBLE: {
			// This case has no catch, so a malformed number throws NumberFormatException to the
			// caller.
			return Double.valueOf(value);
		}
		default:
			break;
		}
		return null;
	}

	public static String[] objectArray2String(Object[] objArray,
			DataType[] dataTypes) {

		String[] strArr = new String[objArray.length];
		for (int i = 0; i < objArray.length; i++) {
			DataType dataType = DataType.STRING;
			if (null != dataTypes && dataTypes.length > i
					&& null != dataTypes[i]) {
				dataType = dataTypes[i];
			}
			strArr[i] = object2String(objArray[i], dataType);
		}
		return strArr;
	}

	public static String object2String(Object obj, DataType dataType) {
		DataType resolvedType = DataType.STRING;
		if (null != dataType) {
			resolvedType = dataType;
		}
		if (null == obj) {
			return "";
		}

		switch (resolvedType) {
		case STRING: {
			return obj.toString();
		}
		case DATE: {
			// DateFormat.format(Object) accepts a Date or a Number; any other object throws
			// IllegalArgumentException.
			return new SimpleDateFormat("yyyy-MM-dd").format(obj);
		}
		case DATETIME: {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(obj);
		}
		case INTEGER: {
			return obj.toString();
		}
		case DOUBLE: {
			// The pattern allows up to six fraction digits and no grouping, so 3.1415926 gives
			// "3.141593" and 2.0 gives "2".
			return new DecimalFormat("###############.######").format(obj);
		}
		default:
			break;
		}
		return "";
	}
}
