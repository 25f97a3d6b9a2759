/*
 * Extracts and creates zip archives with TrueZip. unzip reads the entries with names decoded as
 * GB2312, skips directory entries and copies each file entry, cut down to its base name, into
 * destPath through a 4 KB buffer. doZip copies a source tree with copyAllTo and then calls the
 * static update so pending archive changes are written.
 */
package com.velsato.tools.file.compress;

import de.schlichtherle.io.FileOutputStream;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

// 可以处理中文在文件名的文件
public class CompressUtilTrueZip {

	public static boolean unzip(String zipFileName, String destPath)
			throws IOException {
		ZipFile zipFile = null;
		BufferedInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// 指定编码以正确处理中文文件名
			zipFile = new ZipFile(zipFileName, "GB2312");
			Enumeration enu = zipFile.entries();
			ZipEntry entry = null;
			String outPath = null;
			String filename = null;

			byte[] buffer = new byte[4096];
			int read;
			while (enu.hasMoreElements()) {
				entry = (ZipEntry) enu.nextElement();
				if (entry.isDirectory()) {
					continue;
				}

				fis = new BufferedInputStream(zipFile.getInputStream(entry));

				// 得到解压的文件的输出路径
				if (!destPath.endsWith("/") && !destPath.endsWith("\\")) {
					destPath += "/";
				}
				File newFolder = new de.schlichtherle.io.File(destPath);
				if (!newFolder.exists()) {
					newFolder.mkdirs();
				}
				
				String pattern = "^([//S_//s])*/";				
				filename = entry.getName().replaceAll(pattern,"");
				
				// 只保留条目的文件名部分，全部解压到目标目录下
				int splitIndex = Math.max(filename.lastIndexOf("\\"), filename
						.lastIndexOf("/"));
				// With "dir\\x.txt" splitIndex is 3, becomes 4, and the name is "x.txt"; a name
				// without separators keeps -1, which Math.max turns into 0. Entries sharing a base
				// name write to the same output path.
				if (splitIndex >= 0) {
					splitIndex += 1;
				}
				filename = filename.substring(Math.max(0, splitIndex), filename
						.length());

				outPath = destPath + filename;

				File newFile = new de.schlichtherle.io.File(outPath);

				if (!newFile.exists()) {
					newFile.createNewFile();
				}
				fos = new FileOutputStream(newFile);
				
				while ((read = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
				}
				// Streams are closed and nulled after each entry, so the finally block only closes
				// what an exception left open.
				fos.close();
				fos = null;
				fis.close();
				fis = null;
				
			}
			return true;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (null != zipFile) {
					zipFile.close();
				}
				if (null != fis) {
					fis.close();
				}
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}
	
	/**
	 * The copy lands in a child of zipDest named after the source; false is returned when the copy
	 * or the update fails, printing the stack trace in the latter case.
	 */
	public static boolean doZip(String zipSrc,String zipDest){
		de.schlichtherle.io.File src = new de.schlichtherle.io.File(zipSrc);
		de.schlichtherle.io.File dst = new de.schlichtherle.io.File(zipDest,src.getName());		
		boolean success = src.copyAllTo(dst);
		
		// 关闭以便生成
		try {
			de.schlichtherle.io.File.update();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

}
