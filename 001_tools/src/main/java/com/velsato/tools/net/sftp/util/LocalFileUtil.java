/*
 * Static helpers for the local file system, built on java.io.File: an existence check, a rename
 * that works only within one directory, a recursive delete, directory creation and checks, and a
 * filtered recursive file listing. Paths that StringUtil.isEmpty rejects are logged as warnings
 * and turned into false, a silent return or null rather than an exception. deletePath reuses
 * isFileExist, and listAllFiles walks the tree level by level through isDirectory and
 * listOneFolder. The only shared state is the class logger.
 */
package com.velsato.tools.net.sftp.util;

import com.velsato.tools.common.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 本地文件工具类
 */
public class LocalFileUtil {

    /**
     * Shared log4j logger; each rejected input or missing file is reported here as a warning
     * instead of being thrown.
     */
    private static Logger log = Logger.getLogger(LocalFileUtil.class);

    /**
     * 是否文件存在判断
     * @param filePath
     * @return
     */
    public static boolean isFileExist(String filePath) {

        // An empty path counts as "not existing" without ever being handed to File.
        if (StringUtil.isEmpty(filePath)) {
            log.warn("源路径不得为空");
            return false;
        }
        File f = new File(filePath);
        return f.exists();
    }

    /**
     * 文件重命名
     * @param srcFilePath
     * @param destFilePath
     */
    public static void renameFile(String srcFilePath, String destFilePath) {

        if (StringUtil.isEmpty(srcFilePath) || StringUtil.isEmpty(destFilePath)) {
            log.warn("源路径和目标路径均不得为空");
            return;
        }

        File f1 = new File(srcFilePath);
        File f2 = new File(destFilePath);

        // Compares the parents of the absolute forms, so a relative and an absolute spelling of
        // the same folder match. For example, "a.txt" and "/cwd/b.txt" both resolve to the parent
        // /cwd when the working directory is /cwd.
        boolean isSameDir = f1.getAbsoluteFile().getParent().equals(f2.getAbsoluteFile().getParent());
        if (!f1.exists()) {
            log.warn("源文件不存在");
            return;
        }
        else if(f2.exists() && isSameDir) {
            log.info("重命名目标文件存在同名文件，删除");
            f2.delete();
        }

        // Moves across directories are refused with a warning, and the source is left where it is.
        if (isSameDir) {
            f1.renameTo(f2);
        }
        else {
            log.warn("重命名必须在同一目录下操作");
        }
    }

    /**
     * 删除一个文件（递归）
     * @param filePath
     */
    public static void deletePath(String filePath) {

        // isFileExist also covers empty paths, so an empty argument logs its warning and then this
        // one.
        if (!isFileExist(filePath)) {
            log.warn("待删除文件不存在");
            return;
        }

        File f = new File(filePath);

        if (!f.exists()) {
            return;
        }

        // A directory's contents are deleted before the directory itself, because File.delete does
        // not remove a non-empty directory.
        if (f.isDirectory()) {

            File[] files = f.listFiles();
            // listFiles gives null when the directory cannot be read; the loop is then skipped,
            // and the final delete below is still attempted.
            if (null != files) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Subdirectories recurse through the absolute path, so each level repeats
                        // the existence check.
                        deletePath(file.getAbsolutePath());
                    }
                    else {
                        file.delete();
                    }
                }
            }
        }

        f.delete();
    }

    /**
     * 新建一个目录
     * @param srcFilePath
     */
    public static void createDir(String srcFilePath) {

        if (StringUtil.isEmpty(srcFilePath)) {
            log.warn("待创建目录未设置");
            return;
        }

        File f = new File(srcFilePath);
        if (!f.exists()) {
            // mkdirs also creates any missing parents; an existing path, even a plain file, is
            // left as it is.
            f.mkdirs();
        }
    }

    /**
     * 判断路径是否为目录
     * @param srcFilePath
     * @return
     */
    public static boolean isDirectory(String srcFilePath) {

        if (StringUtil.isEmpty(srcFilePath)) {
            log.warn("待判断目录未设置");
            return false;
        }

        File f = new File(srcFilePath);
        // False both for missing paths and for regular files.
        return f.exists() && f.isDirectory();
    }

    /**
     * 列出某一路径下面的所有文件
     * @param filePath
     * @param filenamePrefix
     * @param filenameSuffix
     * @return
     * @throws Exception
     */
    public static List<File> listAllFiles(String filePath, String filenamePrefix, String filenameSuffix) throws Exception {

        if (StringUtil.isEmpty(filePath)) {
            log.warn("待列举路径不得为空");
            // Returns null, not an empty list, so callers must tell "bad input" apart from "no
            // matches".
            return null;
        }

        // 调整末尾'/'
        if (filePath.endsWith("/")) {
            // Strips one trailing slash only, so "/data/" becomes "/data".
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        List<File> retFileList = new ArrayList<File>();
        try {

            // 文件夹列表
            List<String> scanFolderList = new ArrayList<String>();
            scanFolderList.add(filePath);

            // 此时如果路径是文件，单独处理
            if (!isDirectory(filePath)) {

                File thisFile = new File(filePath);
                boolean isValid = true;
                // An empty prefix or suffix means no filter on that side; when both are given,
                // both must match.
                if (!StringUtil.isEmpty(filenamePrefix) && !thisFile.getName().startsWith(filenamePrefix)) {
                    isValid = false;
                }
                if (!StringUtil.isEmpty(filenameSuffix) && !thisFile.getName().endsWith(filenameSuffix)) {
                    isValid = false;
                }

                if (isValid) {
                    retFileList.add(thisFile);
                }
            }

            do {

                // Each pass works on a snapshot, because the loop body removes the scanned folders
                // from scanFolderList and adds new subfolders to it; changing the list while
                // iterating it directly would throw ConcurrentModificationException.
                List<String> scanFolderListCopy = new ArrayList<String>();
                scanFolderListCopy.addAll(scanFolderList);

                for (String aPath : scanFolderListCopy) {

                    File[] oneFolderFileList = listOneFolder(aPath);
                    scanFolderList.remove(aPath);

                    // 解析
                    if (null == oneFolderFileList) {
                        continue;
                    }

                    for (File aFile : oneFolderFileList) {

                        // 目录
                        if (aFile.isDirectory()) {
                            // Subdirectories are queued for the next pass and never added to the
                            // result, so only files are returned, level by level from the top.
                            scanFolderList.add(aFile.getAbsolutePath());
                            continue;
                        }
                        else {

                            boolean isValid= true;
                            if (!StringUtil.isEmpty(filenamePrefix) && !aFile.getName().startsWith(filenamePrefix)) {
                                isValid = false;
                            }
                            if (!StringUtil.isEmpty(filenameSuffix) && !aFile.getName().endsWith(filenameSuffix)) {
                                isValid = false;
                            }

                            if (isValid) {
                                retFileList.add(aFile);
                            }
                        }
                    }
                }
            } while (scanFolderList.size() >= 1);

        } catch (Exception e) {
            throw e;
        }

        return retFileList;
    }

    /**
     * 列出一个路径下面的所有文件
     * @param filePath
     * @return
     */
    private static File[] listOneFolder(String filePath) {

        // Returns null for an empty path or for a non-directory, which listAllFiles treats as
        // nothing to scan.
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }

        File aFile = new File(filePath);
        if (aFile.isDirectory()) {
            return aFile.listFiles();
        }

        return null;
    }
}
