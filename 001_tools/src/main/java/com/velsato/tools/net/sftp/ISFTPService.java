package com.velsato.tools.net.sftp;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.velsato.tools.net.sftp.config.AuthConfig;
import com.velsato.tools.net.sftp.config.CoverType;
import com.velsato.tools.net.sftp.entity.SFTPFile;

import java.util.List;

/**
 * SFTP客户端服务接口
 *
 */
public interface ISFTPService {
    /**
     * 初始化SFTP连接池
     *
     * @param poolSize           连接池大小
     * @param authConfig         SFTP连接鉴权信息
     * @param connectWaitSeconds 无连接可用时等待秒数
     * @throws Exception
     */
    public void initService(int poolSize, AuthConfig authConfig, int connectWaitSeconds) throws Exception;

    /**
     * 获取当前连接池中可用连接的数量
     *
     * @return
     */
    public int getFreeConnectionCount();

    /**
     * 获取当前正在连接使用的连接的数量
     *
     * @return
     */
    public int getActiveConnectionCount();

    /**
     * 获取SFTP默认根目录
     *
     * @return
     * @throws SftpException
     */
    public String getRootDIR() throws SftpException, InterruptedException;

    /**
     * 判断指定的文件是否存在
     *
     * @param fullFileName
     * @return
     */
    public boolean isFileExist(String fullFileName) throws Exception;

    /**
     * 判断指定的文件夹名称是否已经存在
     *
     * @param dirName
     * @return
     */
    public boolean isDirectory(String dirName) throws Exception;

    /**
     * 列举指定目录下所有文件，返回文件集合
     *
     * @param dirName 文件名
     * @throws Exception
     */
    public List<SFTPFile> listAllFiles(String dirName) throws Exception;

    /**
     * 根据前缀或后缀列举指定目录下所有文件，返回文件集合
     *
     * @param dirName    文件名
     * @param namePrefix 文件名前缀
     * @param nameSuffix 文件名后缀
     * @return
     */
    public List<SFTPFile> listAllFiles(String dirName, String namePrefix, String nameSuffix) throws Exception;

    /**
     * 根据给定的路径创建递归文件夹
     *
     * @param dirPath 文件路径
     * @return
     * @throws Exception
     */
    public boolean makeDirs(String dirPath) throws Exception;

    /**
     * 删除指定文件
     *
     * @param fileFullName 文件全名
     * @return
     * @throws Exception
     */
    public boolean deleteFile(String fileFullName) throws Exception;

    /**
     * 重命名文件名
     *
     * @param oldFileName 原文件名
     * @param newFileName 新文件名
     * @return
     * @throws Exception
     */
    public boolean renameFile(String oldFileName, String newFileName) throws Exception;

    /**
     * 从SFTP下载文件到本地
     *
     * @param remoteDir  远程文件夹路径
     * @param localDir   本地文件夹路径
     * @param coverType  同名文件处理策略
     * @param namePrefix 下载文件前缀
     * @param nameSuffix 下载文件后缀
     * @return
     */
    public List<SFTPFile> downloadFiles(
            String remoteDir,
            String localDir,
            CoverType coverType,
            String namePrefix,
            String nameSuffix
    ) throws Exception;

    /**
     * 从本地上传文件到SFTP服务器
     *
     * @param localDir   本地文件夹路径
     * @param remoteDir  SFTP远程文件夹路径
     * @param coverType  文件同名策略
     * @param namePrefix 上传文件前缀
     * @param nameSuffix 上传文件后缀
     * @return
     * @throws SftpException
     * @throws Exception
     */
    public boolean uploadFiles(
            String localDir,
            String remoteDir,
            CoverType coverType,
            String namePrefix,
            String nameSuffix
    ) throws SftpException, Exception;

    /**
     * Counterpart of initService, called when the service is no longer needed. It may throw
     * JSchException while closing connections.
     */
    public void destroyService() throws JSchException;
}
