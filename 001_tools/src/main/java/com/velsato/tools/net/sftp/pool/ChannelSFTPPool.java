/*
 * Keeps password-authenticated JSch SFTP channels, each on its own SSH session, in a free list and
 * an active list. initPool fills the free list. getOneChannelSFTP moves a channel from free to
 * active, waits once for up to connectWaitSeconds when none is free, and replaces a channel that
 * has closed. releaseOneChannelSFTP puts a channel back and wakes waiters, or disconnects it when
 * it is closed or the free list is full. destroyPool tears down both lists. Get, release and
 * destroy hold the pool's monitor, but initPool and the count getters do not, so initPool should
 * finish before channels are handed out.
 */
package com.velsato.tools.net.sftp.pool;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.velsato.tools.net.sftp.config.AuthConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SFTP连接池实现
 *
 */
public class ChannelSFTPPool {
    private static final String SFTP = "sftp";
    private static final String CHARSET = "charset";
    private static final String NO = "no";
    private static final String STRICT_HOST_KEY_CHECKING = "StrictHostKeyChecking";
    /**
     * checkParams replaces any poolSize outside 3..10 with DEFAULT_POOL_SIZE.
     */
    private static final int MAX_POOL_SIZE = 10;
    private static Logger LOGGER = Logger.getLogger(ChannelSFTPPool.class);
    /** 默认连接池大小 */
    private static final int DEFAULT_POOL_SIZE = 6;
    private int poolSize;
    private AuthConfig authConfig;
    private int connectWaitSeconds;

    /**
     * Only stores the settings. No connection is opened until initPool runs.
     */
    public ChannelSFTPPool(int poolSize, AuthConfig authConfig, int connectWaitSeconds) {
        this.poolSize = poolSize;
        this.authConfig = authConfig;
        this.connectWaitSeconds = connectWaitSeconds;
    }

    /** 空闲可用的SFTP连接列表 */
    private List<ChannelSftp> freeChannelSFTP = new ArrayList<>();

    /** 已分配的活动SFTP连接列表 */
    private List<ChannelSftp> activeChannelSFTP = new ArrayList<>();

    /**
     * 初始化SFTP连接池
     */
    public void initPool() {
        // With a null authConfig the pool stays empty, so every get returns null, after waiting if
        // a wait time is set.
        boolean paramValid = checkParams();
        if (!paramValid)
            return;
        LOGGER.info("SFTP connection pool initialization begins," +
                "pool size: " + poolSize);

        // 在连接池中创建指定数量的闲置连接
        for (int i = 0; i < poolSize; i++) {
            // Channels that fail to be created are skipped. The free list may then be smaller than
            // poolSize, and the log reports the real count.
            ChannelSftp channelSFTP = createOneChannelSFTP();
            if (null != channelSFTP)
                freeChannelSFTP.add(channelSFTP);
        }
        LOGGER.info("SFTP connection pool initialization success ," +
                "pool size: " + getFreeChannelSFTPCount());
    }

    /**
     * 从SFTP连接池分配一个可用的SFTP连接
     * @return
     */
    public synchronized ChannelSftp getOneChannelSFTP() {
        ChannelSftp channelSFTP = null;
        // 如果现在有闲置连接，则从闲置列表中获取
        if (freeChannelSFTP.size() > 0) {
            // Takes from the head, so free channels are handed out in the order they were added.
            channelSFTP = freeChannelSFTP.get(0);
            freeChannelSFTP.remove(0);
        } else {// 如果闲置的连接队列为空，则根据配置等待指定时间后重试
            if (connectWaitSeconds > 0) {
                try {
                    LOGGER.info("暂无可用SFTP连接，等待"+connectWaitSeconds+"秒后重试");
                    // wait releases the monitor so releaseOneChannelSFTP can run. After a notify
                    // or the timeout, the free list is checked only once, and if it is still empty
                    // null is returned.
                    wait(connectWaitSeconds * 1000L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that InterruptedException cleared.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
                if (freeChannelSFTP.size() > 0) {
                    channelSFTP = freeChannelSFTP.get(0);
                    freeChannelSFTP.remove(0);
                }
            } else {
                LOGGER.warn("暂无可用SFTP连接");
            }
        }
        // 闲置期间已被关闭的连接，断开其会话并重新创建
        if (null != channelSFTP && !isChannelSFTPValid(channelSFTP)) {
            disconnectSession(channelSFTP);
            // The replacement is null if creating a new channel fails.
            channelSFTP = createOneChannelSFTP();
        }
        // Only valid channels are tracked as active. A null result is returned without being
        // tracked.
        if (isChannelSFTPValid(channelSFTP))
            activeChannelSFTP.add(channelSFTP);
        return channelSFTP;
    }

    /**
     * 判断SFTP连接是否为可用状态
     * @param channelSFTP
     * @return
     */
    public boolean isChannelSFTPValid(ChannelSftp channelSFTP) {
        if (null == channelSFTP || channelSFTP.isClosed())
            return false;
        return true;
    }

    /**
     * 释放一个SFTP连接对象
     * @param channelSFTP
     */
    public synchronized void releaseOneChannelSFTP(ChannelSftp channelSFTP) {
        if (null == channelSFTP)
            return;
        activeChannelSFTP.remove(channelSFTP);
        // 判断这个连接是否已经关闭，关闭或空闲列表已满则断开会话，不加入空闲连接列表
        if (!isChannelSFTPValid(channelSFTP) || freeChannelSFTP.size() >= poolSize) {
            disconnectSession(channelSFTP);
            return;
        }
        freeChannelSFTP.add(channelSFTP);
        //通知连接池，有资源可用了
        notifyAll();
    }

    /**
     * 销毁整个SFTP连接池资源
     */
    public synchronized void destroyPool() throws JSchException {
        for (ChannelSftp channelSFTP : freeChannelSFTP) {
            if (!isChannelSFTPValid(channelSFTP))
                continue;
            // Disconnects the owning session first, then the channel itself. Closed channels are
            // skipped.
            channelSFTP.getSession().disconnect();
            channelSFTP.disconnect();
            channelSFTP.exit();
        }
        if (null != freeChannelSFTP && freeChannelSFTP.size() != 0)
            freeChannelSFTP.clear();
        for (ChannelSftp channelSFTP : activeChannelSFTP) {
            if (!isChannelSFTPValid(channelSFTP))
                continue;
            channelSFTP.getSession().disconnect();
            channelSFTP.disconnect();
            channelSFTP.exit();
        }
        if (null != activeChannelSFTP && activeChannelSFTP.size() != 0)
            activeChannelSFTP.clear();
        LOGGER.info("SFTP连接池销毁完成");
    }

    /**
     * 获取当前可用连接数
     *
     * @return
     */
    public int getFreeChannelSFTPCount() {
        return this.freeChannelSFTP.size();
    }

    /**
     * 获取当前活跃连接数
     *
     * @return
     */
    public int getActiveChannelSFTPCount() {
        return this.activeChannelSFTP.size();
    }

    /**
     * 检查连接池配置参数的有效性
     *
     * @return
     */
    private boolean checkParams() {
        // Example: poolSize 2 or 12 becomes 6, while 5 is kept. The change is written to the
        // field, so initPool and release use the corrected size.
        if (poolSize < 3 || poolSize > MAX_POOL_SIZE)
            poolSize = DEFAULT_POOL_SIZE;
        if (null == authConfig) {
            LOGGER.warn("SFTP登录鉴权对象为空");
            return false;
        }
        return true;
    }

    /**
     * 断开SFTP连接所属的会话
     * @param channelSFTP
     */
    private void disconnectSession(ChannelSftp channelSFTP) {
        try {
            channelSFTP.getSession().disconnect();
        } catch (JSchException e) {
            LOGGER.warn("断开SFTP会话出错：" + e.getMessage());
        }
    }

    /**
     * Each channel gets its own JSch instance and SSH session. It returns null on a JSchException,
     * after disconnecting any session that was partly opened.
     */
    private ChannelSftp createOneChannelSFTP() {
        ChannelSftp channelSFTP = null;
        Session sshSession = null;
        JSch jsch = new JSch();
        String hostIP = authConfig.getHostIP();
        int hostPort = authConfig.getHostPort();
        String username = authConfig.getUsername();
        String password = authConfig.getPassword();
        try {
            sshSession = jsch.getSession(username, hostIP, hostPort);
            sshSession.setPassword(password);
            Properties sshConfig = new Properties();
            // StrictHostKeyChecking "no" lets JSch connect without the host key being in
            // known_hosts.
            sshConfig.put(STRICT_HOST_KEY_CHECKING, NO);
            sshConfig.put(CHARSET, "UTF-8");
            // A daemon thread for the session does not keep the JVM running after the other
            // threads end.
            sshSession.setDaemonThread(true);
            sshSession.setConfig(sshConfig);
            sshSession.connect();
            Channel channel = sshSession.openChannel(SFTP);
            channel.connect();
            channelSFTP = (ChannelSftp) channel;
        } catch (JSchException e) {
            if (null != sshSession)
                sshSession.disconnect();
            LOGGER.warn("创建SFTP独立连接出错：" + e.getMessage());
        }
        return channelSFTP;
    }
}
