/*
 * Wraps zip4j archive operations behind path-based methods. Each public method first rejects empty
 * paths, then opens a zip4j ZipFile on the archive path; the modifying and extracting methods
 * refuse an encrypted archive when no password is given and otherwise set the password before
 * working. New entries share the settings from createZipParameters, and both extract methods pass
 * entry names through checkEntryInsideDest before writing. The list form of zip builds the archive
 * from its first path and then appends the rest through addOneFile.
 */
package com.velsato.tools.file.compress;

import com.velsato.tools.common.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class CompressUtilLingala {

	public boolean addOneFile(String zipFilePath, String zipRootPath, String addFilePath, String password) throws Exception {
		if(StringUtil.isEmpty(zipFilePath)
			|| StringUtil.isEmpty(addFilePath)){
			throw new Exception("压缩文件路径和待添加文件路径均不得为空");
		}
		
		File addFile = new File(addFilePath);
		if(!addFile.exists()){
			throw new Exception("待添加文件不存在");
		}
		
		ZipFile zipFile = new ZipFile(zipFilePath);
		// The encryption check runs before any password is set; a password given for an
		// unencrypted archive is still set, and it also encrypts the new entry.
		if(zipFile.isEncrypted() && StringUtil.isEmpty(password)){
			throw new Exception("压缩文件为加密文件，必须提供密码");
		}else{
			if(!StringUtil.isEmpty(password)){
				zipFile.setPassword(password);
			}
		}
		
		ArrayList filesToAdd = new ArrayList();
		filesToAdd.add(addFile);			
		
		// 提供密码时，新添加的文件同样加密
		ZipParameters parameters = createZipParameters(password);
		
		// An empty zipRootPath leaves the file at the archive root; otherwise it is placed under
		// that folder inside the archive.
		if(!StringUtil.isEmpty(zipRootPath)){
			parameters.setRootFolderInZip(zipRootPath);
		}
		
		zipFile.addFiles(filesToAdd, parameters);
		
		return true;
	}

	/**
	 * Zip Parameters: deflate at normal level, AES-256 encryption when a password is given
	 */
	private static ZipParameters createZipParameters(String password) {
		ZipParameters parameters = new ZipParameters();
	
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); 

		// Set the encryption flag to true
		if(!StringUtil.isEmpty(password)){
			parameters.setEncryptFiles(true);				  		
			// Set the encryption method to AES Zip Encyrption
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES); 		
			// AES_STRENGTH_256 or AES_STRENGTH_128
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256); 
			// Set password
			parameters.setPassword(password);			
		}
		return parameters;
	}

	/**
	 * delFilePath names the entry inside the archive; a ZipException from zip4j is rethrown
	 * unchanged.
	 */
	public boolean deleteOneFile(String zipFilePath, String delFilePath, String password) throws Exception {
		if(StringUtil.isEmpty(zipFilePath)
			|| StringUtil.isEmpty(delFilePath)){
			throw new Exception("压缩文件路径和待删除文件路径均不得为空");
		}
		
		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			if(zipFile.isEncrypted() && StringUtil.isEmpty(password)){
				throw new Exception("压缩文件为加密文件，必须提供密码");
			}else{
				if(!StringUtil.isEmpty(password)){
					zipFile.setPassword(password);
				}
			}
			zipFile.removeFile(delFilePath);
			
			return true;
		} catch (ZipException e) {
			throw e;
		}
	}

	public boolean isEncrypted(String zipFilePath) throws Exception {
		
		if(StringUtil.isEmpty(zipFilePath)){
			throw new Exception("压缩文件路径不得为空");
		}
		
		ZipFile zipFile = new ZipFile(zipFilePath);
		return zipFile.isEncrypted();
		
	}

	public boolean isZipFile(String filePath) throws Exception {
		if(StringUtil.isEmpty(filePath)){
			throw new Exception("文件路径不得为空");
		}
		
		ZipFile zipFile = new ZipFile(filePath);
		return zipFile.isValidZipFile();		
		
	}

	public List<FileHeader> listAllFiles(String zipFilePath) throws Exception {
		if(StringUtil.isEmpty(zipFilePath)){
			throw new Exception("压缩文件路径不得为空");
		}
		
		ZipFile zipFile = new ZipFile(zipFilePath);
		return zipFile.getFileHeaders();
	}

	/**
	 * An existing directory goes through addFolder; any other path, including one that does not
	 * exist, is passed to addFiles as a single file.
	 */
	public boolean zip(String srcPath, String zipFilePath, String password, boolean includeSrcFolder) throws Exception {
		if(StringUtil.isEmpty(srcPath)   
			|| StringUtil.isEmpty(zipFilePath)){
			throw new Exception("原路径和压缩目标文件路径不得为空");
		}
		
		ZipFile zipFile = new ZipFile(zipFilePath);
		
		// Initiate Zip Parameters which define various properties such
		// as compression method, etc.
		ZipParameters parameters = createZipParameters(password);
		
		File srcFile = new File(srcPath);
		if(srcFile.exists() && srcFile.isDirectory()){
			if(includeSrcFolder){
				zipFile.addFolder(srcPath, parameters);
			}else{
				// 只压缩目录下的内容（含子目录）
				parameters.setIncludeRootFolder(false);
				zipFile.addFolder(srcPath, parameters);
			}
		}else{
			// Add files to the Zip
			ArrayList filesToAdd = new ArrayList();
			filesToAdd.add(srcFile);	
			zipFile.addFiles(filesToAdd, parameters);			
		}
		
		return true;
	}

	/**
	 * 压缩有子文件夹的文件夹，压缩包中保留源文件夹名
	 * @throws Exception 
	 */
	public boolean zip(String srcPath, String zipFilePath, String password) throws Exception {
		return zip(srcPath, zipFilePath, password ,true);
	}
	
	public boolean zip(List<String> srcFileList, String zipFilePath, String password) throws Exception {
		//数量检查
		if(null != srcFileList && srcFileList.size() >= 1){
			int index = 0;
			//首先生成第一个文件
			zip(srcFileList.get(0), zipFilePath, password, false);
			
			//然后再逐个添加以后的内容
			for(String srcFile : srcFileList){
				// Index 0 is skipped because the first element was already written above.
				if(index == 0){
				}else{
					addOneFile(zipFilePath, null,srcFile,password);
				}
				index++;
			}
			
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * 解压文件夹，可以处理一个文件夹中所有东西的版本
	 * @throws Exception
	 */
	public boolean unzip(String zipFilePath, String destPath, String password)
			throws Exception {
		if(StringUtil.isEmpty(zipFilePath) 
			|| StringUtil.isEmpty(destPath)){
				throw new Exception("压缩文件路径和待解压目标路径均不得为空");
		}
		
		// The destination and any missing parents are created before extraction starts.
		File destFile = new File(destPath);
		if(!destFile.exists()){
			destFile.mkdirs();
		}

		ZipFile zipFile = new ZipFile(zipFilePath);

		if(zipFile.isEncrypted() && StringUtil.isEmpty(password)){
			throw new Exception("压缩文件为加密文件，必须提供密码");
		}else{
			if(!StringUtil.isEmpty(password)){
				zipFile.setPassword(password);
			}
		}

		List fileHeaderList = zipFile.getFileHeaders();

		// Each entry is checked just before it is extracted, so an entry resolving outside
		// destPath stops the loop with the earlier entries already written.
		for (int i = 0; i < fileHeaderList.size(); i++) {
			FileHeader fileHeader = (FileHeader)fileHeaderList.get(i);
			checkEntryInsideDest(destFile, fileHeader.getFileName());
			zipFile.extractFile(fileHeader, destPath);				
		}
		
		return true;
	}

	public boolean unzipOneFile(String zipFilePath, String destPath, String targetFilePath, String password)
			throws Exception {
		if(StringUtil.isEmpty(zipFilePath) 
				|| StringUtil.isEmpty(destPath)){
					throw new Exception("压缩文件路径和待解压目标路径均不得为空");
		}
		
		File destFile = new File(destPath);
		if(!destFile.exists()){
			destFile.mkdirs();
		}

		ZipFile zipFile = new ZipFile(zipFilePath);

		if(zipFile.isEncrypted() && StringUtil.isEmpty(password)){
			throw new Exception("压缩文件为加密文件，必须提供密码");
		}else{
			if(!StringUtil.isEmpty(password)){
				zipFile.setPassword(password);
			}
		}
		
		// An empty targetFilePath skips the destination check and is handed straight to
		// extractFile.
		if(!StringUtil.isEmpty(targetFilePath)){
			checkEntryInsideDest(destFile, targetFilePath);
		}
		zipFile.extractFile(targetFilePath, destPath);

		return true;
	}

	/**
	 * Compares canonical paths, so "." and ".." segments are resolved first. With destDir
	 * /data/out, "sub/a.txt" gives /data/out/sub/a.txt and passes, while "../x" gives /data/x and
	 * throws. The separator is added to the prefix so /data/outside/a cannot match /data/out, and
	 * a target equal to destDir itself is allowed.
	 */
	private static void checkEntryInsideDest(File destDir, String entryName) throws Exception {
		String base = destDir.getCanonicalPath();
		String target = new File(destDir, entryName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if(!target.equals(base) && !target.startsWith(prefix)){
			throw new Exception("压缩文件条目路径超出解压目标路径: " + entryName);
		}
	}
	
}
