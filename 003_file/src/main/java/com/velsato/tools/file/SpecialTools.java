/*
 * Small static file helpers: reading the platform line separator, counting a file's lines by
 * reading it to the end, taking the extension from the last path segment, and listing at most a
 * given number of directory entries through a lazily read DirectoryStream so a huge folder is
 * never loaded whole.
 */
package com.velsato.tools.file;

import com.velsato.tools.common.string.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SpecialTools {

	public static String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	public static int getFileLineNum(String fileName) throws Exception {
		LineNumberReader lnr = null;
		try {
			// Bytes are decoded with the platform default charset; the line number reached after
			// skipping to the end is returned as the count.
			lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(fileName)));
			// 读到文件末尾以统计行数
			lnr.skip(Long.MAX_VALUE);
			return lnr.getLineNumber();
		} finally {
			if (null != lnr)
				lnr.close();
		}
	}	
	
	/**
	 * 取指定文件的扩展名，如文件名为xx.xxx.jpg 返回.jpg 
	 * 返回null为未找到 
	 * @param filePath 文件路径，其实也适用于url
	 * @return 带"."的扩展名
	 */
	public static String getSuffix(String filePath){
		if(StringUtil.isEmpty(filePath)){
			return null;
		}
		// 只在最后一段(文件名)中找扩展名，以"."开头的文件名视为无扩展名
		int nameStart = Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf("\\")) + 1;
		if(filePath.lastIndexOf(".") <= nameStart){
			return null;
		}
		return filePath.substring(filePath.lastIndexOf("."));
	}
	
	/**
	 * 当获取一个文件夹下面文件很多的时候，请使用本方法
	 * @param path 文件夹路径
	 * @param num 最多返回的条目数
	 * @param filter 条目过滤器
	 * @return 条目路径列表
	 * @throws IOException 
	 */
	public static List<String> getNfilesFromHugeFolderAbs(String path , int num 
			, DirectoryStream.Filter<Path> filter) throws IOException{
		Path basePath = Paths.get(path); 
		List<String> retList = new ArrayList<String>();
		DirectoryStream<Path> ds = Files.newDirectoryStream(basePath,filter);
		try {
			Iterator<Path> it = ds.iterator();
			int n = 0;
			// A num of zero or less returns an empty list; order is whatever the directory stream
			// yields, and each string is the entry resolved against path.
			while(it.hasNext() && n < num){
				Path entry = it.next();
				retList.add(entry.toString());
				n++;
			}
		} finally {
			ds.close();
		}
		return retList;
	}
	
}
