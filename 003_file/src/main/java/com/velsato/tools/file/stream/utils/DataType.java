/*
 * Value types that ObjectStringConvert switches on to parse or format one field.
 */
package com.velsato.tools.file.stream.utils;

public enum DataType{
	STRING,
	DATE,
	DATETIME,
	INTEGER,
	DOUBLE
}
