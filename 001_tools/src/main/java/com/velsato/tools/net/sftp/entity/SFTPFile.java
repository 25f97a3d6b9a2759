/*
 * Describes one remote entry from a listing: its permission string, directory flag, name, parent
 * directory, full path and size in bytes. Each value is set separately, so an instance can be only
 * partly filled. The tests expect, for example, name b.log, parent /remote/x/up/sub and path
 * /remote/x/up/sub/b.log.
 */
package com.velsato.tools.net.sftp.entity;

/**
 * SFTP上的文件信息
 *
 */
public class SFTPFile {
    /** 文件权限，如 drwxr-xr-x */
    private String fileAuthority;
    /** 是否为目录 */
    private boolean directory;
    /** 文件名 */
    private String fileName;
    /** 所在目录 */
    private String fileParent;
    /** 完整路径 */
    private String filePath;
    /** 文件大小，单位:字节 */
    private long fileSize;

    public String getFileAuthority() {
        return fileAuthority;
    }

    public void setFileAuthority(String fileAuthority) {
        this.fileAuthority = fileAuthority;
    }

    /**
     * The flag is false until it is set, so an entry whose setter was never called reads as a
     * regular file.
     */
    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileParent() {
        return fileParent;
    }

    public void setFileParent(String fileParent) {
        this.fileParent = fileParent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
