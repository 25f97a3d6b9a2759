/*
 * Provides remote file operations over SFTP on top of a ChannelSFTPPool: existence and directory
 * checks, recursive listing, directory creation, recursive delete, rename, and download and upload
 * with filename prefix/suffix filters and a CoverType policy for name clashes. initService must
 * run first to build the pool, and destroyService tears it down. Most public operations borrow one
 * ChannelSftp from the pool and hand it back in a finally block. Many also call other public
 * methods here that borrow further channels while the first is still held. SFTP errors are logged
 * at warn level and rethrown, while empty input is logged and answered with false or null.
 */
package com.velsato.tools.net.sftp.service;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.sftp.ISFTPService;
import com.velsato.tools.net.sftp.config.AuthConfig;
import com.velsato.tools.net.sftp.config.CoverType;
import com.velsato.tools.net.sftp.entity.SFTPFile;
import com.velsato.tools.net.sftp.pool.ChannelSFTPPool;
import com.velsato.tools.net.sftp.util.LocalFileUtil;
import com.velsato.tools.net.sftp.util.SFTPCommandRunUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * SFTP接口实现
 * 
 * @功能  SFTP接口实现
 */
public class SFTPServiceImpl implements ISFTPService
{
    /**
     * 双反斜杠
     */
    private static final String STRING_DOUBLE_BACK_SLASH = "\\\\";

    /**
     * Text searched for in an SftpException message to tell a missing path apart from other
     * failures; only isFileExist uses it.
     */
    private static final String NO_SUCH_FILE = "No such file";

    /**
     * 程序日志
     */
    private static Logger LOGGER = Logger.getLogger(SFTPServiceImpl.class);

    /**
     * 旧文件重命名后缀名
     */
    private static final String OLD_FILE_RENAME_SUFFIX = ".bak";

    /**
     * 新文件重命名后缀名
     */
    private static final String NEW_FILE_RENAME_SUFFIX = ".new";

    /**
     * SFTP连接池
     *
     */
    private ChannelSFTPPool channelSFTPPool = null;

    /**
     * SFTP初始化
     * @param poolSize 连接池大小
     * @param authConfig SFTP服务器校验参数
     * @param connectWaitSeconds 申请连接等待时长,单位:秒
     * @throws Exception 异常信息
     */
    @Override
    public void initService(int poolSize, AuthConfig authConfig, int connectWaitSeconds)
            throws Exception
    {
        // With a null authConfig the pool stays null, so the two count methods report 0, while the
        // other operations reach channelSFTPPool without a null check.
        if (null == authConfig)
        {
            LOGGER.warn("初始化参数不得为空");
            return;
        }
        // The pool must be built and initialised before any other call; every borrow and release
        // in this class goes through this one instance.
        channelSFTPPool = new ChannelSFTPPool(poolSize, authConfig, connectWaitSeconds);
        // 初始化SFTP连接池
        channelSFTPPool.initPool();
    }

    /**
     * 获取空闲的SFTP连接数
     * @return 空闲的SFTP连接数
     */
    @Override
    public int getFreeConnectionCount()
    {
        // Before initService has created a pool, both counts read 0, which also disables the
        // existence pre-checks that test getFreeConnectionCount() > 0.
        if (null != this.channelSFTPPool)
        {
            return this.channelSFTPPool.getFreeChannelSFTPCount();
        }
        return 0;
    }

    /**
     * 获取繁忙的SFTP连接数
     * @return 繁忙的SFTP连接数
     */
    @Override
    public int getActiveConnectionCount()
    {
        if (null != this.channelSFTPPool)
        {
            return this.channelSFTPPool.getActiveChannelSFTPCount();
        }
        return 0;
    }

    /**
     * 获取SFTP根目录
     * @return SFTP根目录
     * @throws SftpException SFTP异常
     * @throws InterruptedException 线程中断异常
     */
    @Override
    public String getRootDIR() throws SftpException, InterruptedException
    {
        // Declared outside the try so the finally block can release it. On the null return below,
        // the finally still runs and passes null to releaseOneChannelSFTP.
        ChannelSftp channelSftp = null;
        try
        {
            // pwd reports the channel's current remote directory; no method in this class calls
            // cd, so that is the directory the channel opened in.
            channelSftp = this.channelSFTPPool.getOneChannelSFTP();
            if (null == channelSftp)
            {
                return null;
            }
            // 获取ROOT目录
            return channelSftp.pwd();
        }
        catch (SftpException e)
        {
            // The failure is logged and rethrown unchanged, so callers still see the
            // SftpException.
            LOGGER.warn("SFTP查询根目录异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 判断文件是否存在
     * @param filePath 待查询路径
     * @return true-存在 false-不存在
     * @throws Exception SFTP文件存在判断出现异常
     */
    @Override
    public boolean isFileExist(String filePath) throws Exception
    {
        // An empty path is answered with false without touching the pool.
        if (StringUtil.isEmpty(filePath))
        {
            LOGGER.warn("待查询路径不得为空");
            return false;
        }
       
        // Borrowed before the try, so when the pool hands back null there is nothing to release
        // and the answer is simply false.
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return false;
        }
        try
        {
            // Delegates to the private overload so the check runs on the channel already held
            // instead of borrowing a second one.
            return isFileExist(filePath, channelSftp);
        }
        catch (Exception e)
        {
            LOGGER.warn("SFTP文件存在性判断异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    
    /**
     * 用已占用的连接判断文件是否存在,不再向连接池申请连接
     * @param filePath 待查询路径
     * @param channelSftp 已占用的连接
     * @return true-存在 false-不存在
     * @throws SftpException SFTP异常
     */
    private boolean isFileExist(String filePath, ChannelSftp channelSftp) throws SftpException
    {
        try
        {
            // For a missing path ls throws rather than returning an empty vector, so any non-null
            // result means the path exists, whether file or directory.
            return null != channelSftp.ls(filePath);
        }
        catch (SftpException e)
        {
            // Only a "No such file" message becomes false; any other SftpException propagates to
            // the caller.
            if (e.getMessage().contains(NO_SUCH_FILE))
            {
                return false;
            }
            throw e;
        }
    }

    /**
     * 判断是否是一个目录
     * @param filePath SFTP上的路径
     * @return true-是目录  false-是文件  如果文件或目录不存在则 返回false
     * @throws Exception SFTP路径判断出现异常
     */
    @Override
    public boolean isDirectory(String filePath) throws Exception
    {
        // The existence check below borrows its own connection through isFileExist. It runs only
        // when the pool reports a free connection; otherwise it is skipped, and a missing path
        // shows up as the ls exception in the try block.
        if (StringUtil.isEmpty(filePath))
        {
            LOGGER.warn("待查询路径不得为空");
            return false;
        }
        // 判定文件或目录是否存在
        if (getFreeConnectionCount() > 0 && !isFileExist(filePath))
        {
            LOGGER.warn("待判定的文件或目录不存在");
            return false;
        }
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return false;
        }
        try
        {
            // 遍历文件夹
            Vector<?> lsVector = channelSftp.ls(filePath);
            // A listing with at most one entry is read as a plain file and two or more as a
            // directory. For a file path ls returns just that file, so only a listing with further
            // entries counts as a directory.
            if (null == lsVector || lsVector.size() <= 1)
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.warn("SFTP目录判定异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 列举所有出的文件列表,直接获取最终结果
     * @param filePath 文件或目录路径
     * @return 列举出的文件列表
     * @throws Exception SFTP所有文件遍历出现异常
     */
    @Override
    public List<SFTPFile> listAllFiles(String filePath) throws Exception
    {
        // Passing null for both filters makes listAllFiles accept every file name.
        return listAllFiles(filePath, null, null);
    }

    /**
     * 列举所有出的文件列表,直接获取最终结果
     * @param filePath 文件或目录路径
     * @param filenamePrefix 文件名前缀
     * @param filenameSuffix 文件名后缀
     * @return 列举出的文件列表
     * @throws Exception SFTP过滤前缀后缀文件遍历异常
     */
    @Override
    public List<SFTPFile> listAllFiles(String filePath, String filenamePrefix, String filenameSuffix)
            throws Exception
    {
        // An empty path gives null, not an empty list; callers such as deleteFile and
        // downloadFiles check for null.
        if (StringUtil.isEmpty(filePath))
        {
            LOGGER.warn("待列举路径不得为空");
            return null;
        }
        // 判定文件或目录是否存在
        if (getFreeConnectionCount() > 0 && !isFileExist(filePath))
        {
            LOGGER.warn("待列举的文件或目录不存在");
            return null;
        }
        // One trailing "/" or "\" is cut, so "/data/in/" becomes "/data/in" and the single-file
        // branch below splits the path correctly.
        if (filePath.endsWith("/") || filePath.endsWith("\\"))
        {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        // This channel is held for the whole walk, while isDirectory below borrows another one for
        // its own check.
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return null;
        }
        List<SFTPFile> retFileList = new ArrayList<SFTPFile>();

        try
        {
            // 待扫描的路径
            List<String> scanFolderList = new ArrayList<String>();
            // The walk is breadth-first: scanFolderList holds directories still to be listed,
            // starting with the requested path, and the loop runs until it is empty.
            scanFolderList.add(filePath);
            // 扫描文件
            if (isDirectory(filePath))
            {
                do
                {
                    // 列举单一目录
                    List<String> scanFolderListCopy = new ArrayList<String>();
                    // The loop iterates over a snapshot because its body removes listed folders
                    // from scanFolderList and appends newly found subfolders to it. Iterating the
                    // live list would fail with a ConcurrentModificationException.
                    scanFolderListCopy.addAll(scanFolderList);
                    for (String aPath : scanFolderListCopy)
                    {
                        List<SFTPFile> oneFolderFileList = listOneFolder(aPath, channelSftp);
                        // 将已经扫描过的目录移除
                        scanFolderList.remove(aPath);
                        // A null listing, from an empty path or a null ls result, is skipped and
                        // the walk goes on with the remaining folders.
                        if (null == oneFolderFileList)
                        {
                            continue;
                        }
                        for (SFTPFile aFile : oneFolderFileList)
                        {
                            // Directories are queued for listing and never returned, so the result
                            // holds files only, from every depth.
                            if (aFile.isDirectory())
                            {
                                scanFolderList.add(aFile.getFilePath());
                                continue;
                            }
                            boolean isValid = true;
                            // A filter that is null or empty is ignored; when both are given a
                            // name must match both. For example, prefix "log" with suffix ".txt"
                            // keeps "log1.txt" but drops "log1.csv" and "a.txt".
                            if (!StringUtil.isEmpty(filenamePrefix)
                                    && !aFile.getFileName().startsWith(filenamePrefix))
                            {
                                isValid = false;
                            }
                            if (!StringUtil.isEmpty(filenameSuffix)
                                    && !aFile.getFileName().endsWith(filenameSuffix))
                            {
                                isValid = false;
                            }
                            if (isValid)
                            {
                            	// 将文件加入到列表中
                            	retFileList.add(aFile);
                            }
                        }
                    }
                }
                while (scanFolderList.size() >= 1);
            }
            else
            {
                // For a plain file the entry is built from the path string alone, with no further
                // server call. "/data/in/a.txt" gives parent "/data/in" and name "a.txt"; "a.txt"
                // gives parent "" and name "a.txt".
                SFTPFile aFile = new SFTPFile();
                aFile.setDirectory(false);
                aFile.setFilePath(filePath);
                aFile.setFileParent(filePath.contains("/") ? filePath.substring(0, filePath.lastIndexOf("/")) : "");
                aFile.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                boolean isValid = true;
                // 过滤前缀
                if (!StringUtil.isEmpty(filenamePrefix) && !aFile.getFileName().startsWith(filenamePrefix))
                {
                    isValid = false;
                }
                // 过滤后缀
                if (!StringUtil.isEmpty(filenameSuffix) && !aFile.getFileName().endsWith(filenameSuffix))
                {
                    isValid = false;
                }
                // The single file goes through the same prefix/suffix rule as the directory walk,
                // so a filtered-out file yields an empty list rather than null.
                if (isValid)
                {
                	// 将文件加入到列表中
                	retFileList.add(aFile);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a SftpException from listOneFolder, is logged and rethrown;
            // the finally block still returns the channel.
            LOGGER.warn("SFTP遍历目录异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            // 释放单个SftpChannel连接
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
        return retFileList;
    }

    /**
     * 罗列一个目录下的文件列表
     * @param filePath 文件或目录路径
     * @param channelSftp channelSftp
     * @return 查询一单个目录下的所有文件
     * @throws SftpException SFTP异常
     */
    private List<SFTPFile> listOneFolder(String filePath, ChannelSftp channelSftp) throws SftpException
    {
        // Both an empty path and a null ls result give null, which listAllFiles skips; deleteFile
        // iterates the result directly.
        if (StringUtil.isEmpty(filePath))
        {
            return null;
        }
        try
        {
            Vector<?> v = channelSftp.ls(filePath);
            if (null == v)
            {
                return null;
            }
            // SFTPCommandRunUtil turns the raw ls entries into SFTPFile objects, using filePath as
            // the folder they belong to.
            return SFTPCommandRunUtil.getSFTPFileList(v, filePath);
        }
        catch (SftpException e)
        {
            LOGGER.warn("SFTP单目录遍历异常：" + e.getMessage());
            throw e;
        }
    }

    /**
     * 创建目录
     * @param dirPath 新建目录路径
     * @return true-成功 false-失败
     * @throws Exception SFTP创建目录异常
     */
    @Override
    public boolean makeDirs(String dirPath) throws Exception
    {
        // An empty path is refused with false. The recursion relies on this: when a path has no
        // parent, the call for that parent returns false here.
        if (StringUtil.isEmpty(dirPath))
        {
            LOGGER.warn("待查询路径不得为空");
            return false;
        }
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return false;
        }
        try
        {
            // 寻找当前目录的父目录
            File f = new File(dirPath);
            // java.io.File is used only to cut the last path segment. On a Windows host it yields
            // backslashes, which the next step turns back into "/".
            String parent = f.getParent();
            if (!StringUtil.isEmpty(parent))
            {
                // STRING_DOUBLE_BACK_SLASH is a regex matching a single backslash, so "\a\b"
                // becomes "/a/b".
                parent = parent.replaceAll(STRING_DOUBLE_BACK_SLASH, "/");
            }
            // The public isFileExist borrows another connection while this method still holds one.
            boolean isParentExist = isFileExist(parent);
            // 如果父目录还不存在，则递归创建
            if (!isParentExist)
            {
                // Missing ancestors are created first, deepest last. For "/a/b/c" with only "/a"
                // present, makeDirs("/a/b") runs and creates "/a/b" before "/a/b/c" is made. Each
                // level of recursion holds its own pooled connection until it returns.
                makeDirs(parent);
            }
            // Reached only after the parent exists or was just created. Its result is ignored, so
            // a single-segment path whose parent is null goes straight to mkdir.
            channelSftp.mkdir(dirPath);
            return true;
        }
        catch (SftpException e)
        {
            LOGGER.warn("SFTP创建目录异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            // 释放单个SftpChannel连接
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 删除目录或文件
     * @param filePath 待删除的目录或文件路径
     * @return true-删除成功  false-没有进行删除动作
     * @throws Exception SFTP删除异常
     */
    @Override
    public boolean deleteFile(String filePath) throws Exception
    {
        // An empty path is refused, and when a free connection is available a missing path is
        // refused as well.
        if (StringUtil.isEmpty(filePath))
        {
            LOGGER.warn("待查询路径不得为空");
            return false;
        }
        // 判断文件或文件夹是否存在
        if (getFreeConnectionCount() > 0 && !isFileExist(filePath))
        {
            LOGGER.warn("待删除文件不存在");
            return false;
        }
        // Only a trailing "/" is cut here, so the length comparisons below treat filePath and the
        // collected folder paths consistently.
        if (filePath.endsWith("/"))
        {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        // This channel does the rm and rmdir work; listAllFiles and isFileExist below borrow their
        // own connections.
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return false;
        }
        try
        {
            List<String> folderList = new ArrayList<String>();
            // 待删除的是目录时，收集它及其下所有子目录(含空目录)
            if (channelSftp.stat(filePath).isDir())
            {
                // Only a directory seeds the folder list; for a plain file the list stays empty,
                // and the directory phase below ends after one empty pass.
                folderList.add(filePath);
            }
            // An index loop is used because folders found at each level are appended to the list
            // being walked. This collects every subdirectory, including empty ones that
            // listAllFiles would never report.
            for (int i = 0; i < folderList.size(); i++)
            {
                for (SFTPFile aFolder : listOneFolder(folderList.get(i), channelSftp))
                {
                    if (aFolder.isDirectory())
                    {
                        folderList.add(aFolder.getFilePath());
                    }
                }
            }

            // 删除所有文件,并将遍历过的目录添加到 folderList
            List<SFTPFile> allFileList = listAllFiles(filePath);
            // Every file under the path is removed first, or just the path itself when it is a
            // file, since rmdir needs the directories to be empty.
            if (null != allFileList)
            {
                for (SFTPFile aFile : allFileList)
                {
                    channelSftp.rm(aFile.getFilePath());
                    LOGGER.info("Remove file success, file:" + aFile.getFilePath());
                    // A file's parent is added only when it lies below the target, so the parent
                    // of a plain-file target, which is shorter, is never queued for removal.
                    if (!folderList.contains(aFile.getFileParent())
                            && aFile.getFileParent().length() > filePath.length())
                    {
                        folderList.add(aFile.getFileParent());
                    }
                }
            }

            if (null == folderList)
            {
                return true;
            }
            // Directories are removed deepest first, over repeated passes, until folderList is
            // empty.
            do
            {
                List<String> scanFolderListCopy = new ArrayList<String>();
                scanFolderListCopy.addAll(folderList);

                // 按路径长度降序排列,先删除最深的目录
                Collections.sort(scanFolderListCopy, new Comparator<String>()
                {
                    // Non-empty paths sort by descending length and empty ones go last. For "/d",
                    // "/d/x/y" and "/d/x" the order is "/d/x/y", "/d/x", "/d", so children are
                    // removed before their parents.
                    public int compare(String o1, String o2)
                    {
                        if (StringUtil.isEmpty(o1) && !StringUtil.isEmpty(o2))
                        {
                            return 1;
                        }
                        else if (!StringUtil.isEmpty(o1) && StringUtil.isEmpty(o2))
                        {
                            return -1;
                        }
                        else if (!StringUtil.isEmpty(o1) && !StringUtil.isEmpty(o2))
                        {
                            return o2.length() - o1.length();
                        }
                        return 0;
                    }
                });

                for (String aPath : scanFolderListCopy)
                {
                    // 删除目录
                    if (isFileExist(aPath))
                    {
                        // isFileExist skips folders that are already gone, such as a parent queued
                        // twice over the passes.
                        channelSftp.rmdir(aPath);
                        LOGGER.info("Remove folder success, folder:" + aPath);
                    }
                    // The target itself adds nothing, so the walk never climbs above filePath.
                    if (!aPath.equals(filePath))
                    {
                        if (aPath.contains("/"))
                        {
                            String newFolder = aPath.substring(0, aPath.lastIndexOf("/"));
                            // A parent is queued only if it is at least as long as the target and
                            // not yet listed. Removing "/d/x/y" with target "/d" would queue
                            // "/d/x", but it is already present.
                            if (newFolder.length() >= filePath.length() && !folderList.contains(newFolder))
                            {
                                folderList.add(newFolder);
                            }
                        }
                    }
                    // Each processed path leaves the live list, so the loop ends once no new
                    // parents are queued.
                    folderList.remove(aPath);
                }
            }
            while (folderList.size()  >= 1);
            // true is returned once every collected folder has been processed; remote failures
            // leave by the catch instead.
            return true;
        }
        catch (SftpException e)
        {
            LOGGER.warn("SFTP删除文件异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            // 释放单个SftpChannel连接
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 重命名远端文件名
     * @param srcFilePath 源路径
     * @param destFilePath 目标路径
     * @return true-成功 false-失败
     * @throws Exception SFTP文件重命名异常
     */
    @Override
    public boolean renameFile(String srcFilePath, String destFilePath) throws Exception
    {
        // Unlike the other methods the channel is borrowed before the checks, so the early return
        // below must release it by hand, since it lies outside the try/finally.
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return false;
        }
        // 判定文件或文件夹是否存在
        if (getFreeConnectionCount() > 0 && !isFileExist(srcFilePath))
        {
            LOGGER.warn("待处理的文件或目录不存在");
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
            return false;
        }

        try
        {
        	// 如果目标位置存在文件,则删除文件
            if (isFileExist(destFilePath))
            {
                // An existing destination, file or whole directory tree, is removed through
                // deleteFile, which borrows its own connection, before the rename.
                deleteFile(destFilePath);
            }
            // After the existing destination is cleared, the source takes its name; success is
            // reported as true and failures arrive as SftpException.
            channelSftp.rename(srcFilePath, destFilePath);
            return true;
        }
        catch (SftpException e)
        {
            LOGGER.warn("SFTP重命名文件异常：" + e.getMessage());
            throw e;
        }
        finally
        {
            // 释放单个SftpChannel连接
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 下载目录或文件
     * @param srcFilePath SFTP的目录路径
     * @param destFilePath 本地目录路径
     * @param coverType 同名文件处理策略,默认放弃下载方式
     * @param filenamePrefix 需要下载文件名前缀
     * @param filenameSuffix 需要下载文件名后缀
     * @return 下载到本地的文件完整名清单
     * @throws Exception SFTP下载文件异常
     */
    @Override
    public List<SFTPFile> downloadFiles(String srcFilePath, String destFilePath, CoverType coverType,
    		String filenamePrefix, String filenameSuffix) throws Exception
    {
        // Both paths are required; a missing remote source is refused only when the pre-check
        // runs, which needs a free connection.
        if (StringUtil.isEmpty(srcFilePath) || StringUtil.isEmpty(destFilePath))
        {
            LOGGER.warn("源路径和目标路径均不得为空");
            return null;
        }
        // 判定文件或目录是否存在
        if (getFreeConnectionCount() > 0 && !isFileExist(srcFilePath))
        {
            LOGGER.warn("待下载文件不存在");
            return null;
        }

        // The remote source loses one trailing "/" so that stripping it from each file's parent
        // below leaves a relative part starting with "/".
        if (srcFilePath.endsWith("/"))
        {
            srcFilePath = srcFilePath.substring(0, srcFilePath.length() - 1);
        }

        // A trailing "/" or "\" is cut from the local target, because the code itself appends "/"
        // before each file name.
        if (destFilePath.endsWith("/") || destFilePath.endsWith("\\"))
        {
            destFilePath = destFilePath.substring(0, destFilePath.length() - 1);
        }

        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return null;
        }

        List<SFTPFile> retList = new ArrayList<SFTPFile>();
        try
        {
            // isDirectory and listAllFiles each borrow further connections while this one stays
            // held for the transfers.
            if (isDirectory(srcFilePath))
            {
            	// 当前为目录,列举所有的文件列表
                List<SFTPFile> allFileList = listAllFiles(srcFilePath, filenamePrefix, filenameSuffix);
                if (null == allFileList)
                {
                    return retList;
                }
                // 遍历所有文件,逐个下载,并创建本地目录
                for (SFTPFile aFile : allFileList)
                {
                	// 创建本地目录
                    String aFileDestFilePath = destFilePath + aFile.getFileParent().replace(srcFilePath, "");
                    // The local folder mirrors the remote layout. With source "/r/in", target
                    // "/tmp/out" and a file whose parent is "/r/in/sub", the folder is
                    // "/tmp/out/sub" and the file goes to "/tmp/out/sub/a.txt".
                    LocalFileUtil.createDir(aFileDestFilePath);
                    String destFileName = aFileDestFilePath + "/" + aFile.getFileName();
                    
                    // 下载文件
                    boolean downloadFlag = true;
                    File destFile = new File(destFileName);
                    // A null coverType skips this block, so an existing local file is overwritten
                    // by the FileOutputStream below.
                    if (destFile.exists() && (null != coverType))
                    {
                    	// 本地文件已存在,且coverType不为空,则进行相应的处理
                        switch (coverType)
                        {
                            // The old local copy is kept as "name.bak" and the download then
                            // writes to the original name.
                            case RENAME_EXIST_FILE:
                                // 重命名本地文件
                                LocalFileUtil.renameFile(destFileName, destFileName + OLD_FILE_RENAME_SUFFIX);
                                break;
                            // The existing file is left as is and the download goes to "name.new"
                            // instead.
                            case RENAME_NEW_FILE:
                                // 新文件加后缀
                                destFileName = destFileName + NEW_FILE_RENAME_SUFFIX;
                                break;
                            case DELETE_EXIST_FILE:
                                // 删除本地文件
                                LocalFileUtil.deletePath(destFileName);
                                break;
                            // Any CoverType constant not handled above skips this file; the walk
                            // goes on with the next one.
                            default:
                                LOGGER.info("本地已存在同名文件，放弃下载：" + destFileName);
                                downloadFlag = false;
                                break;
                        }
                    }
                    if (downloadFlag)
                    {
                        // try-with-resources closes the local stream before the file is recorded
                        // as downloaded. A failure in get leaves the loop through the catch blocks
                        // below, so files downloaded earlier are not returned.
                        try (FileOutputStream outputStream = new FileOutputStream(new File(destFileName)))
                        {
                            channelSftp.get(aFile.getFilePath(), outputStream);
                        }
                        retList.add(aFile);
                        LOGGER.info("Download file success : " + aFile.getFilePath() + " --- > " + destFileName);
                    }
                }
            }
            else
            {
                // 获取下载文件名
                String fileName =
                        srcFilePath.contains("/") ? srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1)
                                : srcFilePath;
                // 创建本地目录
                LocalFileUtil.createDir(destFilePath);
                // For a single file the local target is treated as a folder, and "/r/in/a.txt"
                // with target "/tmp/out" lands at "/tmp/out/a.txt".
                String destFileName = destFilePath + "/" + fileName;
                File destFile = new File(destFileName);
                // 下载文件,文件名不符合前缀后缀过滤条件时不下载
                boolean downloadFlag = (StringUtil.isEmpty(filenamePrefix) || fileName.startsWith(filenamePrefix))
                        && (StringUtil.isEmpty(filenameSuffix) || fileName.endsWith(filenameSuffix));
                // A name that fails the filter is never downloaded, and the clash policy is
                // applied only to names that pass it.
                if (downloadFlag && destFile.exists() && (null != coverType))
                {
                	// 本地文件已存在,且coverType不为空,则进行相应的处理
                    switch (coverType)
                    {
                        case RENAME_EXIST_FILE:
                            // 重命名本地文件
                            LocalFileUtil.renameFile(destFileName, destFileName + OLD_FILE_RENAME_SUFFIX);
                            break;
                        case RENAME_NEW_FILE:
                            // 新文件加后缀
                            destFileName = destFileName + NEW_FILE_RENAME_SUFFIX;
                            break;
                        case DELETE_EXIST_FILE:
                            // 删除本地文件
                            LocalFileUtil.deletePath(destFileName);
                            break;
                        default:
                            LOGGER.info("本地已存在同名文件，放弃下载：" + destFileName);
                            downloadFlag = false;
                            break;
                    }
                }
                if (downloadFlag)
                {
                    // Here the stream goes to the remote source path itself, since no listing was
                    // made for a single file.
                    try (FileOutputStream outputStream = new FileOutputStream(new File(destFileName)))
                    {
                        channelSftp.get(srcFilePath, outputStream);
                    }
                    // For a file path listAllFiles builds one SFTPFile from the path string with
                    // the same filters, so the returned list holds just this file.
                    List<SFTPFile> allFileList = listAllFiles(srcFilePath, filenamePrefix, filenameSuffix);
                    if (null != allFileList)
                    {
                        for (SFTPFile aFile : allFileList)
                        {
                            retList.add(aFile);
                        }
                    }
                    LOGGER.info("Download file success : " + srcFilePath + " --- > " + destFileName);
                }
            }
            return retList;
        }
        catch (FileNotFoundException e)
        {
            LOGGER.warn("SFTP下载异常FileNotFoundException：" + e.getMessage());
            throw e;
        }
        catch (SftpException e)
        {
            LOGGER.warn("SFTP下载异常SftpException：" + e.getMessage());
            throw e;
        }
        finally
        {
            // 释放单个SftpChannel连接
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 上传目录或文件
     * @param srcFilePath 本地的目录路径
     * @param destFilePath SFTP的目录路径    
     * @param coverType 同名文件处理策略，默认放弃上传
     * @param filenamePrefix 需要上传文件名前缀
     * @param filenameSuffix 需要上传文件名后缀
     * @return true-上传成功 false-上传失败
     * @throws Exception SFTP上传出现异常
     */
    @Override
    public boolean uploadFiles(String srcFilePath, String destFilePath, CoverType coverType,
    		String filenamePrefix, String filenameSuffix) throws Exception
    {
        // Both paths are required, and the local source must exist before any remote work begins.
        if (StringUtil.isEmpty(srcFilePath) || StringUtil.isEmpty(destFilePath))
        {
            LOGGER.warn("源路径和目标路径均不得为空");
            return false;
        }
        if (!LocalFileUtil.isFileExist(srcFilePath))
        {
            LOGGER.warn("待上传文件不存在");
            return false;
        }

        // One trailing "/" is cut from the local source so its base name is not empty.
        if (srcFilePath.endsWith("/"))
        {
            srcFilePath = srcFilePath.substring(0, srcFilePath.length() - 1);
        }

        if (destFilePath.endsWith("/") || destFilePath.endsWith("\\"))
        {
            destFilePath = destFilePath.substring(0, destFilePath.length() - 1);
        }

        File srcFile = new File(srcFilePath);
        // The source's last segment is appended to the remote target. Local "/home/u/data" with
        // remote "/remote/in/" becomes "/remote/in/data", which is the remote path of a single
        // file and the root folder for a directory.
        destFilePath = destFilePath + "/" + srcFile.getName();
        // 获取一个SftpChannel
        ChannelSftp channelSftp = this.channelSFTPPool.getOneChannelSFTP();
        if (null == channelSftp)
        {
            return false;
        }
        try
        {
        	// 获取所有的文件列表
            List<File> allFileList = LocalFileUtil.listAllFiles(srcFilePath, filenamePrefix, filenameSuffix);
            // A null local listing is treated as nothing to upload and counts as success.
            if (null == allFileList)
            {
                return true;
            }
            File f = new File(srcFilePath);
            // For a single local file, the first entry of the local listing is the one sent.
            if (null != f && f.isFile())
            {
            	// 存在待上传的文件
                File aFile = allFileList.get(0);
                String destFileName = destFilePath;
                boolean uploadFlag = true;
                // The clash check reuses the held channel through the private isFileExist
                // overload; a null coverType skips it, and put then writes over any existing
                // remote file.
                if (isFileExist(destFileName, channelSftp) && (null != coverType))
                {
                	// 远端已存在同名文件,且coverType不为空,则按照策略进行相应的处理
                    switch (coverType)
                    {
                        // renameFile borrows its own connection, and its result decides whether
                        // the upload goes ahead.
                        case RENAME_EXIST_FILE:
                            // 重命名远端文件,重命名失败则放弃上传,不覆盖远端文件
                            uploadFlag = renameFile(destFilePath, destFilePath + OLD_FILE_RENAME_SUFFIX);
                            break;
                        case RENAME_NEW_FILE:
                            // 新文件加后缀
                            destFileName = destFileName + NEW_FILE_RENAME_SUFFIX;
                            break;
                        // The existing remote file is removed through deleteFile, which borrows
                        // its own connection, and the new copy then takes its name.
                        case DELETE_EXIST_FILE:
                            // 删除远端文件
                            deleteFile(destFilePath);
                            break;
                        default:
                            LOGGER.info("远端已存在同名文件，放弃上传：" + destFileName);
                            uploadFlag = false;
                            break;
                    }
                }
                // When the policy declined, or a rename returned false, nothing is sent and the
                // method still returns true.
                if (uploadFlag)
                {
                    channelSftp.put(aFile.getAbsolutePath(), destFileName);
                    LOGGER.info("Upload file success : " + aFile.getAbsolutePath() + " --- > " + destFileName);
                }
            }
            else
            {
            	// 待上传的是目录,需要逐个创建远端文件
                for (File aFile : allFileList)
                {
                	// 创建远端目录
                    String parent = aFile.getParent();
                    // The local parent is switched to "/" separators so the source prefix can be
                    // stripped from it in the next step.
                    if (!StringUtil.isEmpty(parent))
                    {
                        parent = parent.replaceAll(STRING_DOUBLE_BACK_SLASH, "/");
                    }
                    // The source prefix is removed in the same normalised form. With source
                    // "/home/u/data" and a file in "/home/u/data/sub", the remote folder is
                    // "/remote/in/data/sub".
                    String aFileDestFilePath =
                            destFilePath + parent.replace(srcFilePath.replaceAll(STRING_DOUBLE_BACK_SLASH, "/"), "");
                    // Missing remote folders are created with makeDirs, which also creates any
                    // missing ancestors.
                    if (!isFileExist(aFileDestFilePath, channelSftp))
                    {
                        makeDirs(aFileDestFilePath);
                    }
                    // 创建远端单个文件
                    String destFileName = aFileDestFilePath + "/" + aFile.getName();
                    // Each file follows the same clash policy as the single-file branch; a
                    // declined file is skipped while the loop goes on.
                    boolean uploadFlag = true;
                    if (isFileExist(destFileName, channelSftp) && (null != coverType))
                    {
                    	// 远端已存在同名文件,且coverType不为空,则按照策略进行相应的处理
                        switch (coverType)
                        {
                            // A failed rename leaves the existing remote file untouched and skips
                            // this upload.
                            case RENAME_EXIST_FILE:
                                // 重命名远端文件,重命名失败则放弃上传,不覆盖远端文件
                                uploadFlag = renameFile(destFileName, destFileName + OLD_FILE_RENAME_SUFFIX);
                                break;
                            case RENAME_NEW_FILE:
                                // 新文件加后缀
                                destFileName = destFileName + NEW_FILE_RENAME_SUFFIX;
                                break;
                            case DELETE_EXIST_FILE:
                                // 删除远端文件
                                deleteFile(destFileName);
                                break;
                            default:
                                LOGGER.info("远端已存在同名文件，放弃上传：" + destFileName);
                                uploadFlag = false;
                                break;
                        }
                    }
                    if (uploadFlag)
                    {
                        // put copies the local file by its absolute path to the computed remote
                        // name.
                        channelSftp.put(aFile.getAbsolutePath(), destFileName);
                        LOGGER.info("Upload file success : " + aFile.getAbsolutePath() + " --- > "
                                + destFileName);
                    }
                }
            }
            // true means the loop finished; skipped files do not change it, and remote failures
            // leave as SftpException.
            return true;
        }
        catch (SftpException e)
        {
            LOGGER.warn("SFTP上传异常SftpException：" + e.getMessage());
            throw e;
        }
        finally
        {
            // 释放单个SftpChannel连接
            this.channelSFTPPool.releaseOneChannelSFTP(channelSftp);
        }
    }

    /**
     * 销毁SFTP服务,服务不可用
     * @throws JSchException SFTP Session连接异常
     */
    @Override
    public void destroyService() throws JSchException
    {
        // Delegates straight to the pool, which must already have been created by initService.
        this.channelSFTPPool.destroyPool();
    }
}
