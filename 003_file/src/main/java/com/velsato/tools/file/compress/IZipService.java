/*
 * Contract for zip archive operations addressed by file paths with an optional password: validity
 * and encryption checks, listing entries as zip4j FileHeader objects, building archives from a
 * folder or a list of files, adding or deleting one entry, and extracting all entries or one.
 */
package com.velsato.tools.file.compress;

import java.util.List;

import net.lingala.zip4j.model.FileHeader;

/**
 * None of its methods declare checked exceptions.
 */
public interface IZipService {

	/**
	 * 是否为有效压缩文件
	 */
	boolean isZipFile(String filePath);
	
	/**
	 * 该压缩文件是否是加密文件
	 */
	boolean isEncrypted(String zipFilePath)  ;
	
	/**
	 * 该压缩文件中所有文件 包括有目录 
	 */
	List<FileHeader>  listAllFiles(String zipFilePath) ;
	
	/**
	 * 压缩一个文件夹为带密码或不带密码的zip压缩包，可指定是否在压缩包中保留文件夹名
	 */
	boolean zip(String srcPath, String zipFilePath, String password, boolean includeSrcFolder)  ;
	
	/**
	 * 压缩一组文件为带密码或不带密码的zip压缩包
	 */
	boolean zip(List<String> srcFileList, String zipFilePath, String password)  ;
	
	/**
	 * 压缩一个文件夹为带密码或不带密码的zip压缩包
	 */
	boolean zip(String srcPath, String zipFilePath, String password)  ;

	/**
	 * 向压缩文件中指定位置添加  另外要求 zipFilePath必须是zip类型文件 不允许是目录  
	 * zipRootPath 压缩包中文件的根路径，就是相对该路径的路径，默认没有or为null
	 */
	boolean addOneFile(String zipFilePath, String zipRootPath, String addFilePath, String password) ;
	
	/**
	 * 从压缩文件中删除一个文件
	 */
	boolean deleteOneFile(String zipFilePath, String delFilePath, String password) ;	
	
	/**
	 * 解压所有文件到指定文件夹 可带密码 可不带
	 */
	boolean unzip(String zipFilePath, String destPath, String password) ;
	
	/**
	 * 抽取一个文件
	 */
	boolean unzipOneFile(String zipFilePath, String destPath, String targetFilePath, String password);
	
}
