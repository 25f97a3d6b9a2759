/*
 * Wraps the zip4j ZipFile API to create, extend, inspect, prune and extract zip archives that are
 * named by file path. Each public method rejects empty paths first. It then opens a fresh ZipFile
 * and turns any ZipException into a warning log plus a false or null result instead of throwing.
 * Methods that change or extract an encrypted archive refuse to run without a password, and
 * otherwise give the password to the ZipFile. createZipParameters supplies the shared compression
 * and encryption settings for every write. Extraction checks each entry name with isWithinDir
 * before writing it under the target directory.
 */
package com.velsato.tools.file.compress.service;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.file.compress.IZipService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.log4j.Logger;

/**
 * <p>
 * 功能说明: zip4j Zip压缩包服务接口实现类
 * </p>
 */
public class ZipServiceImpl implements IZipService {
	/**
	 * One class-wide logger; every rejected input and caught ZipException is reported through
	 * warn.
	 */
	private static Logger log = Logger.getLogger(ZipServiceImpl.class);

	/**
	 * Appends the file at addFilePath, placed under zipRootPath when that is non-empty, and
	 * returns true only when zip4j raised no ZipException.
	 */
	@Override
	public boolean addOneFile(String zipFilePath, String zipRootPath, String addFilePath, String password) {
		if(StringUtil.isEmpty(zipFilePath) || StringUtil.isEmpty(addFilePath)) {
			log.warn("压缩文件路径和待添加文件路径均不得为空");
			return false;
		}

		File addFile = new File(addFilePath);
		if(!addFile.exists()) {
			log.warn("待添加文件不存在");
			return false;
		}

		// The encryption check runs before setPassword, so an encrypted archive opened without a
		// password returns false before any write is attempted.
		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			// 压缩文件已加密时必须提供密码
			if(zipFile.isEncrypted() && StringUtil.isEmpty(password)) {
				log.warn("压缩文件为加密文件，必须提供密码");
				return false;
			}

			if(!StringUtil.isEmpty(password)) {
				zipFile.setPassword(password);
			}

			// 将待压缩文件写入到ArrayList中
			ArrayList<File> filesToAdd = new ArrayList<File>();
			filesToAdd.add(addFile);
			// 添加压缩参数，提供密码时新添加的文件同样加密
			ZipParameters parameters = createZipParameters(password);
			// Because the same password also goes into the parameters, a file added with a
			// password is itself AES-256 encrypted, and one added without a password is stored
			// unencrypted.
			if(!StringUtil.isEmpty(zipRootPath)) {
				parameters.setRootFolderInZip(zipRootPath);
			}
			zipFile.addFiles(filesToAdd, parameters);

			return true;
		} catch (ZipException e) {
			log.warn("压缩文件添加新文件异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * delFilePath names an entry inside the archive, not a file on disk; the method returns false
	 * on empty input, on a missing password for an encrypted archive, or on a ZipException.
	 */
	@Override
	public boolean deleteOneFile(String zipFilePath, String  delFilePath, String password) {
		if(StringUtil.isEmpty(zipFilePath) || StringUtil.isEmpty(delFilePath)) {
			log.warn("压缩文件路径和待删除文件路径均不得为空");
			return false;
		}

		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			// 压缩文件已加密时必须提供密码
			if(zipFile.isEncrypted() && StringUtil.isEmpty(password)) {
				log.warn("压缩文件为加密文件，必须提供密码");
				return false;
			}
			if(!StringUtil.isEmpty(password)) {
				zipFile.setPassword(password);
			}

			zipFile.removeFile(delFilePath);

			return true;
		} catch (ZipException e) {
			log.warn("压缩文件删除文件异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * False is also returned for an empty path and for a ZipException, so false alone does not
	 * show that the archive is unencrypted.
	 */
	@Override
	public boolean isEncrypted(String zipFilePath) {
		if(StringUtil.isEmpty(zipFilePath)) {
			log.warn("压缩文件路径不得为空");
			return false;
		}

		try {
			ZipFile zipFile = new ZipFile(zipFilePath);

			return zipFile.isEncrypted();
		} catch (ZipException e) {
			log.warn("压缩文件加密判定过程异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * Delegates to zip4j's isValidZipFile; an empty path or a ZipException while opening also
	 * yields false.
	 */
	@Override
	public boolean isZipFile(String filePath) {
		if(StringUtil.isEmpty(filePath)) {
			log.warn("文件路径不得为空");
			return false;
		}

		try {
			ZipFile zipFile = new ZipFile(filePath);

			return zipFile.isValidZipFile();
		} catch (ZipException e) {
			log.warn("压缩文件判定过程异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns null, not an empty list, for an empty path or a read failure, so callers must check
	 * for null.
	 */
	@Override
	public List<FileHeader> listAllFiles(String zipFilePath) {
		if(StringUtil.isEmpty(zipFilePath)) {
			log.warn("压缩文件路径不得为空");
			return null;
		}

		try {
			ZipFile zipFile = new ZipFile(zipFilePath);

			return zipFile.getFileHeaders();
		} catch (ZipException e) {
			log.warn("压缩文件列表读取过程异常：" + e.getMessage());
			return null;
		}
	}

	/**
	 * Defaults includeSrcFolder to true, so a directory source is stored under its own folder
	 * name.
	 */
	@Override
	public boolean zip(String srcPath, String zipFilePath, String password) {
		return zip(srcPath, zipFilePath, password, true);
	}

	/**
	 * A directory source is added recursively with addFolder. Any other path, including one that
	 * does not exist, goes to addFiles as a single file. The result is true whenever no
	 * ZipException occurred.
	 */
	@Override
	public boolean zip(String srcPath, String zipFilePath, String password, boolean includeSrcFolder) {
		if(StringUtil.isEmpty(srcPath) || StringUtil.isEmpty(zipFilePath)) {
			log.warn("原路径和压缩目标文件路径不得为空");
			return false;
		}

		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			// 设置压缩文件参数
			ZipParameters parameters = createZipParameters(password);

			File srcFile = new File(srcPath);

			if(srcFile.exists() && srcFile.isDirectory()) {
				// 是否将源目录本身作为压缩包内的一级目录
				if(includeSrcFolder) {
					zipFile.addFolder(srcPath, parameters);
				} else {
					// 只压缩目录下的内容（含子目录）
					parameters.setIncludeRootFolder(false);
					// With the root folder excluded, a source dir/x.txt is stored as x.txt instead
					// of dir/x.txt.
					zipFile.addFolder(srcPath, parameters);
				}
			} else {
				// 将要压缩的文件存放在ArrayList中
				ArrayList<File> filesToAdd = new ArrayList<File>();
				filesToAdd.add(srcFile);
				// 将ArrayList加入到ZipFile中
				zipFile.addFiles(filesToAdd, parameters);
			}
		} catch (ZipException e) {
			log.warn("压缩文件异常：" + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Creates destPath when it is missing, then extracts the entries one at a time in header
	 * order. The first entry that resolves outside destPath ends the run with false, and entries
	 * already extracted stay on disk.
	 */
	@Override
	public boolean unzip(String zipFilePath, String destPath, String password) {
		if(StringUtil.isEmpty(zipFilePath) || StringUtil.isEmpty(destPath)) {
			log.warn("压缩文件路径和待解压目标路径均不得为空");
			return false;
		}

		try {
			File destFile = new File(destPath);
			if(!destFile.exists()) {
				// 当解压目标路径不存在时,需要先建立该路径
				destFile.mkdirs();
			}

			ZipFile zipFile = new ZipFile(zipFilePath);
			// 如果此时压缩文件被加密
			if(zipFile.isEncrypted() && StringUtil.isEmpty(password)) {
				log.warn("压缩文件为加密文件，必须提供密码");
				return false;
			}

			if(!StringUtil.isEmpty(password)) {
				zipFile.setPassword(password);
			}

			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			for(int i = 0; i < fileHeaderList.size(); i++) {
				FileHeader fileHeader = fileHeaderList.get(i);
				if(!isWithinDir(destFile, fileHeader.getFileName())) {
					log.warn("压缩文件条目路径超出解压目标路径：" + fileHeader.getFileName());
					return false;
				}
				zipFile.extractFile(fileHeader, destPath);
			}

			return true;
		} catch (ZipException e) {
			log.warn("压缩文件列表读取过程异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * Extracts the single entry named targetFilePath into destPath, following the same
	 * directory-creation and password rules as unzip.
	 */
	@Override
	public boolean unzipOneFile(String zipFilePath, String destPath, String targetFilePath, String password) {
		if(StringUtil.isEmpty(zipFilePath) || StringUtil.isEmpty(destPath)) {
			log.warn("压缩文件路径和待解压目标路径均不得为空");
			return false;
		}

		try {
			File destFile = new File(destPath);
			if(!destFile.exists()) {
				// 当解压目标路径不存在时,需要先建立该路径
				destFile.mkdirs();
			}

			ZipFile zipFile = new ZipFile(zipFilePath);
			// 如果此时压缩文件被加密
			if(zipFile.isEncrypted() && StringUtil.isEmpty(password)) {
				log.warn("压缩文件为加密文件，必须提供密码");
				return false;
			}

			if(!StringUtil.isEmpty(password)) {
				zipFile.setPassword(password);
			}
			if(targetFilePath != null && !isWithinDir(destFile, targetFilePath)) {
				log.warn("压缩文件条目路径超出解压目标路径：" + targetFilePath);
				return false;
			}
			zipFile.extractFile(targetFilePath, destPath);

			return true;
		} catch (ZipException e) {
			log.warn("压缩文件列表读取过程异常：" + e.getMessage());
			return false;
		}
	}

	/**
	 * 压缩参数：DEFLATE普通级别压缩，提供密码时用AES-256加密
	 */
	private static ZipParameters createZipParameters(String password) {
		// A new ZipParameters is built on each call, so a caller such as zip can switch off
		// includeRootFolder without affecting any other operation.
		ZipParameters parameters = new ZipParameters();
		// 设置压缩方法
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		// 设置压缩级别
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		// 设置压缩加密
		if(!StringUtil.isEmpty(password)) {
			// 设置加密标志为true
			parameters.setEncryptFiles(true);
			// 设置加密方式
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			// 设置aes加密强度
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			// 设置密码
			parameters.setPassword(password);
		}
		return parameters;
	}

	/**
	 * Compares canonical paths, which removes .. segments, and accepts an entry only if it equals
	 * the base or lies beneath it. For the base /tmp/out, a/b.txt resolves to /tmp/out/a/b.txt and
	 * passes, while ../x resolves to /tmp/x and fails.
	 */
	private static boolean isWithinDir(File destDir, String entryName) {
		try {
			String base = destDir.getCanonicalPath();
			String target = new File(destDir, entryName).getCanonicalPath();
			// The trailing separator stops a sibling such as /tmp/outside from matching the base
			// /tmp/out; a base that already ends in a separator, like /, is used as it is.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be canonicalized counts as outside, so its extraction is refused.
			return false;
		}
	}

	/**
	 * Builds one archive from several sources. The first source goes through zip with
	 * includeSrcFolder false, and each later one is appended at the archive root through
	 * addOneFile. A null or empty list returns false.
	 */
	@Override
	public boolean zip(List<String> srcFileList, String zipFilePath, String password) {
		if (null == srcFileList || srcFileList.size() < 1) {
			return false;
		}
		// 第一个文件新建压缩包，其余文件逐个追加；任一文件失败则返回false
		boolean result = zip(srcFileList.get(0), zipFilePath, password, false);
		// index only marks the first element, which the loop skips because zip already stored it.
		int index = 0;
		for (String srcFile : srcFileList) {
			if(index == 0) {
				index += 1;
				continue;
			}
			// The &= keeps the loop going after a failure, so every remaining file is still tried,
			// while the final result is false if any step failed.
			result &= addOneFile(zipFilePath, null, srcFile, password);
		}
		return result;
	}

}
