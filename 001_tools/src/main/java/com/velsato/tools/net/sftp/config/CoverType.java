package com.velsato.tools.net.sftp.config;

/**
 * 重名文件处理策略
 *
 */
public enum CoverType {
    /** 本地文件重命名，保留SFTP上的文件 */
    RENAME_EXIST_FILE,
    /** SFTP上文件重命名，上传本地文件 */
    RENAME_NEW_FILE,
    /** 删除原文件，用本地文件覆盖上传 */
    DELETE_EXIST_FILE,
    /** 放弃下载/上传操作 */
    GIVE_UP_OPERATION
}
