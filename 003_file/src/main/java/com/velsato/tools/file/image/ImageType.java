/*
 * Image formats whose string value, also returned by toString, is the format name passed to
 * ImageIO.
 */
package com.velsato.tools.file.image;

/**
 * <p>
 * 功能说明: 图片格式枚举，值为ImageIO使用的格式名
 * </p>
 */
public enum ImageType {
	JPEG("JPEG"),
	PNG("PNG"),
	GIF("GIF"),
	BMP("BMP");

	private String type;

	ImageType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	@Override
	public String toString(){
		return this.type;
	}
}
