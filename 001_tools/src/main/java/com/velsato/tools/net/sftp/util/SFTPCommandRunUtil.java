/*
 * Runs a shell command over a JSch exec channel and collects its standard output as a string, and
 * turns lines in the long "ls -l" format into SFTPFile entities. One getSFTPFileList overload
 * splits a whole text output on newlines. The other walks a Vector whose elements' toString values
 * are such lines and prefixes each name with a parent path. Both hand each line to getOneSFTPFile,
 * which drops lines that do not have nine fields, as well as "." and "..".
 */
package com.velsato.tools.net.sftp.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;
import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.net.sftp.entity.SFTPFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * SFTP指令执行
 */
public class SFTPCommandRunUtil {

    /**
     * A long listing line is split into at most nine whitespace fields: permissions, links, owner,
     * group, size, three date/time fields, and the name.
     */
    private static final int FIELD_COUNT = 9;
    private static final String PARENT_DIR_NAME = "..";
    private static final int SIZE_FIELD_INDEX = 4;
    private static final String DIR_PERMISSION_PREFIX = "d";
    private static final int NAME_FIELD_INDEX = 8;
    private static final String FIELD_SPLIT_REGEX = "\\s+";
    /**
     * Poll interval while the command runs, so a call that does not finish at the first check
     * takes at least two seconds.
     */
    private static final int SLEEP_MILLIS = 2000;
    private static final String CHANNEL_TYPE_EXEC = "exec";

    /**
     * SFTP指令执行核心逻辑
     * @param session
     * @param command
     * @return
     * @throws Exception
     */
    public static String runCommand(Session session, String command) throws Exception {

        if (null == session) {
            // A null session yields null, and no channel is opened.
            return null;
        }

        // 创建exec通道
        Channel channel = session.openChannel(CHANNEL_TYPE_EXEC);
        ((ChannelExec) channel).setCommand(command);
        // No standard input is fed, and stderr goes straight to this process's System.err, so only
        // stdout ends up in the result.
        channel.setInputStream(null);
        ((ChannelExec) channel).setErrStream(System.err);
        // The stream is obtained before connect(), so output produced as soon as the command
        // starts is captured.
        InputStream in = channel.getInputStream();

        // 打开通道
        channel.connect();

        // 读取指令输出，直到通道关闭
        StringBuffer sb = new StringBuffer();
        byte[] tmp = new byte[1024];
        while (true) {

            // Buffered output is drained before the closed check, so data that arrived just before
            // the channel closed is still read.
            while (in.available() > 0) {

                int i = in.read(tmp, 0, 1024);
                if (i < 0) {
                    break;
                }

                // Bytes are decoded with the platform default charset.
                sb.append(new String(tmp, 0, i));
            }

            if (channel.isClosed()) {
                break;
            }

            try {
                Thread.sleep(SLEEP_MILLIS);
            } catch (Exception ee) {
                throw ee;
            }
        }

        // 清理
        if (null != channel) {
            // Only the channel is disconnected; the session stays open for the caller.
            channel.disconnect();
        }

        return sb.toString();
    }

    /**
     * 获取文件列表
     * @param lsOutInfoAll
     * @return
     */
    public static List<SFTPFile> getSFTPFileList(String lsOutInfoAll) {

        if (StringUtil.isEmpty(lsOutInfoAll)) {
            return null;
        }

        List<SFTPFile> fileList = null;
        // A header line such as "total 12" yields only two fields and is dropped by
        // getOneSFTPFile.
        String[] lsLines = lsOutInfoAll.split("\n");

        if (null == lsLines || lsLines.length == 0) {
            return fileList;
        }

        // 解析
        fileList = new ArrayList<SFTPFile>();
        for (String lsLine : lsLines) {

            // 解析
            SFTPFile file = getOneSFTPFile(lsLine, null);
            if (null != file) {
                fileList.add(file);
            }
        }

        return fileList;
    }

    /**
     * 获取文件列表
     * @param vector
     * @param filePath
     * @return
     */
    public static List<SFTPFile> getSFTPFileList(Vector<?> vector, String filePath) {

        if(null == vector) {
            return null;
        }

        List<SFTPFile> fileList = new ArrayList<SFTPFile>();
        Enumeration<?> enu = vector.elements();
        while (enu.hasMoreElements()) {

            // 每行内容
            String oneLine = enu.nextElement().toString();
            // Empty entries are skipped before parsing.
            if (StringUtil.isEmpty(oneLine)) {
                continue;
            }

            // 格式解析
            SFTPFile file = getOneSFTPFile(oneLine, filePath);
            if (null != file) {
                fileList.add(file);
            }
        }

        return fileList;
    }

    /**
     * 格式解析
     * @param lsOneLine
     * @param filePath
     * @return
     */
    private static SFTPFile getOneSFTPFile(String lsOneLine, String filePath) {

        SFTPFile file = null;
        // 文件名可含空格，切分出的最后一个字段即为完整文件名
        String[] fieldArr = lsOneLine.split(FIELD_SPLIT_REGEX, FIELD_COUNT);
        if (FIELD_COUNT == fieldArr.length
                && !isSystemDir(fieldArr[NAME_FIELD_INDEX])) {

            file = new SFTPFile();
            file.setFileAuthority(fieldArr[0]);
            // Only entries whose permissions start with 'd' are directories; a link ("l...")
            // counts as a non-directory.
            file.setDirectory(
                    file.getFileAuthority().startsWith(DIR_PERMISSION_PREFIX));
            file.setFileName(fieldArr[NAME_FIELD_INDEX]);
            file.setFileParent(filePath);
            // For example, parent "/home/u" and name "a.txt" give "/home/u/a.txt".
            file.setFilePath(null == filePath ? file.getFileName() : filePath + '/' + file.getFileName());
            // A size field that is not numeric throws NumberFormatException, which propagates out
            // of both list methods.
            file.setFileSize(Long.parseLong(fieldArr[SIZE_FIELD_INDEX]));
        }

        return file;
    }

    /**
     * 判断是否系统本级或者上级目录
     * @param fileName
     * @return
     */
    private static boolean isSystemDir(String fileName) {
        return fileName.equals(".") || fileName.equals(PARENT_DIR_NAME);
    }
}
