/*
 * Maps file types to the leading bytes of their content, written as uppercase hex. Order matters:
 * longer signatures come before the shorter ones they begin with, so WMV comes before ASF and RMVB
 * before RM.
 */
package com.velsato.tools.file.type;

/**
 * <p>
 * 功能说明: 文件类型枚举，值为文件头魔数的大写十六进制
 * 按从最具体到最不具体排列：FileTypeJudge 取第一个被文件头包含的类型
 * </p>
 */
public enum FileType {
	EML("44656C69766572792D646174653A"),
	WMV("3026B2758E66CF11A6D900AA0062CE6C"),
	RMVB("2E524D46000000120001"),
	PNG("89504E470D0A1A0A"),
	ASF("3026B2758E66CF11"),
	MOV("6674797071742020"),
	PDF("255044462D"),
	RTF("7B5C727466"),
	XML("3C3F786D6C"),
	HTML("68746D6C3E"),
	GIF("47494638"),
	TIFF("49492A00"),
	PSD("38425053"),
	DWG("41433130"),
	ZIP("504B0304"),
	WAV("57415645"),
	AVI("41564920"),
	FLV("464C5601"),
	MID("4D546864"),
	MPG("000001BA"),
	RAM("2E7261FD"),
	RM("2E524D46"),
	MP4("66747970"),
	/** 4X Movie */
	V4XM("34584D56"),
	/** Ogg 视频 */
	OV01("4F676753"),
	/** Matroska 视频 */
	OV02("1A45DFA3"),
	/** MPEG 视频序列头 */
	OV03("000001B3"),
	JPEG("FFD8FF"),
	/**
	 * The two-byte signatures come last, after every longer signature has been checked.
	 */
	BMP("424D"),
	/** MPEG 传输流同步字节 */
	TS("4740");

	private String value;

	FileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
