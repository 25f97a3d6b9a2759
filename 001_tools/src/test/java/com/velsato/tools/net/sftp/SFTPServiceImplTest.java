/*
 * Exercises the SFTP service and its helpers against an embedded SSH server that serves a
 * temporary directory as its file system and accepts one password login. The long test drives the
 * service through upload, existence and type checks, filtered listing, directory creation,
 * download, the four same-name cover rules in both directions, rename and delete, and checks the
 * results through the service and directly on disk. Other tests cover a single-connection pool
 * after a server-side disconnect, a local rename onto an existing file, a wrong password, and
 * running ls over SSH and parsing its output.
 */
package com.velsato.tools.net.sftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.velsato.tools.net.sftp.config.AuthConfig;
import com.velsato.tools.net.sftp.config.CoverType;
import com.velsato.tools.net.sftp.entity.SFTPFile;
import com.velsato.tools.net.sftp.service.SFTPServiceImpl;
import com.velsato.tools.net.sftp.util.LocalFileUtil;
import com.velsato.tools.net.sftp.util.SFTPCommandRunUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SFTPServiceImplTest {

    /**
     * Started once before all tests and stopped after them, so every test talks to the same server
     * and sees files left by earlier ones.
     */
    private static SshServer sshd;

    /**
     * Static temp directory shared by the whole class; because the server maps it to the remote
     * root, a remote path such as /remote/x is root/remote/x on disk.
     */
    @TempDir
    static Path root;

    @BeforeAll
    static void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the server choose a port; auth() reads the real one back with getPort().
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "pa55".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The virtual file system makes root the remote "/", which is why getRootDIR returns "/"
        // and a bare file name resolves under root.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        // Exec requests run as local processes, which the ls test relies on.
        sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        sshd.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        sshd.stop(true);
    }

    /**
     * Builds a login for the loopback server's actual port; only the password the server accepts
     * in startServer authenticates.
     */
    private static AuthConfig auth(String password) {
        AuthConfig config = new AuthConfig();
        config.setHostIP("127.0.0.1");
        config.setHostPort(sshd.getPort());
        config.setUsername("tester");
        config.setPassword(password);
        return config;
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Names are sorted so that comparisons do not depend on the order of the server's listing.
     */
    private static List<String> names(List<SFTPFile> files) {
        List<String> names = new ArrayList<String>();
        for (SFTPFile f : files) {
            names.add(f.getFileName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void everyServiceCallAgainstARealServer(@TempDir Path local) throws Exception {
        Path up = local.resolve("up");
        write(up.resolve("a.txt"), "alpha");
        write(up.resolve("sub/b.log"), "bravo!");
        write(up.resolve("sub/deep/c.txt"), "charlie");

        ISFTPService service = new SFTPServiceImpl();
        service.initService(8, auth("pa55"), 1);
        // All 8 requested connections are open and idle straight after init.
        assertEquals(8, service.getFreeConnectionCount());
        assertEquals("/", service.getRootDIR());

        // 上传目录树到尚不存在的多级目录
        assertTrue(service.uploadFiles(up.toString(), "/remote/x", null, null, null));
        // Upload copies the folder itself, so local up/sub/deep/c.txt lands at
        // /remote/x/up/sub/deep/c.txt, and /remote/x is created on the way.
        assertEquals("charlie", read(root.resolve("remote/x/up/sub/deep/c.txt")));
        assertTrue(service.isFileExist("/remote/x/up/a.txt"));
        assertFalse(service.isFileExist("/remote/none"));
        assertTrue(service.isDirectory("/remote/x/up/sub"));
        assertFalse(service.isDirectory("/remote/x/up/a.txt"));
        assertFalse(service.isDirectory("/remote/none"));

        List<SFTPFile> all = service.listAllFiles("/remote/x/up/");
        // The listing is recursive and holds only files: sub and deep are absent, while b.log and
        // c.txt from nested folders appear.
        assertEquals(java.util.Arrays.asList("a.txt", "b.log", "c.txt"), names(all));
        for (SFTPFile f : all) {
            if (f.getFileName().equals("b.log")) {
                // Size 6 is the byte length of the string bravo!.
                assertEquals(6, f.getFileSize());
                assertEquals("/remote/x/up/sub/b.log", f.getFilePath());
                assertEquals("/remote/x/up/sub", f.getFileParent());
            }
        }
        // The second and third arguments filter by name: "c" matches only c.txt and ".log" matches
        // only b.log.
        assertEquals(Collections.singletonList("c.txt"), names(service.listAllFiles("/remote/x/up", "c", null)));
        assertEquals(Collections.singletonList("b.log"), names(service.listAllFiles("/remote/x/up", null, ".log")));
        // A missing remote path gives null rather than an empty list.
        assertNull(service.listAllFiles("/remote/none"));

        assertTrue(service.makeDirs("/made/one/two"));
        assertTrue(Files.isDirectory(root.resolve("made/one/two")));

        Path down = local.resolve("down");
        // Unlike upload, download puts the contents of the remote folder under the target without
        // the folder name, so /remote/x/up/sub/b.log becomes down/sub/b.log.
        assertEquals(3, service.downloadFiles("/remote/x/up", down.toString(), null, null, null).size());
        assertEquals("bravo!", read(down.resolve("sub/b.log")));
        assertNull(service.downloadFiles("/remote/none", down.toString(), null, null, null));

        // 下载时本地同名文件的处理策略
        write(down.resolve("a.txt"), "local");
        // With the "a" filter the only candidate is a.txt, which already exists locally, so giving
        // up downloads nothing and returns an empty list.
        assertTrue(service.downloadFiles("/remote/x/up", down.toString(), CoverType.GIVE_UP_OPERATION, "a", null).isEmpty());
        assertEquals("local", read(down.resolve("a.txt")));
        // RENAME_NEW_FILE writes the incoming file as a.txt.new and leaves the local file alone.
        assertEquals(1, service.downloadFiles("/remote/x/up", down.toString(), CoverType.RENAME_NEW_FILE, "a", null).size());
        assertEquals("alpha", read(down.resolve("a.txt.new")));
        assertEquals("local", read(down.resolve("a.txt")));
        // RENAME_EXIST_FILE moves the existing file to a.txt.bak before it writes the download to
        // a.txt.
        service.downloadFiles("/remote/x/up", down.toString(), CoverType.RENAME_EXIST_FILE, "a", null);
        assertEquals("local", read(down.resolve("a.txt.bak")));
        assertEquals("alpha", read(down.resolve("a.txt")));
        write(down.resolve("a.txt"), "local");
        // DELETE_EXIST_FILE replaces the local file outright.
        service.downloadFiles("/remote/x/up", down.toString(), CoverType.DELETE_EXIST_FILE, "a", null);
        assertEquals("alpha", read(down.resolve("a.txt")));

        // 上传时远端同名文件的处理策略
        Path remoteA = root.resolve("remote/x/up/a.txt");
        write(up.resolve("a.txt"), "new");
        // The upload rules mirror the download ones on the remote side, and giving up still counts
        // as success.
        assertTrue(service.uploadFiles(up.toString(), "/remote/x", CoverType.GIVE_UP_OPERATION, "a", null));
        assertEquals("alpha", read(remoteA));
        service.uploadFiles(up.toString(), "/remote/x", CoverType.RENAME_NEW_FILE, "a", null);
        assertEquals("new", read(root.resolve("remote/x/up/a.txt.new")));
        assertEquals("alpha", read(remoteA));
        service.uploadFiles(up.toString(), "/remote/x", CoverType.RENAME_EXIST_FILE, "a", null);
        assertEquals("alpha", read(root.resolve("remote/x/up/a.txt.bak")));
        assertEquals("new", read(remoteA));
        write(up.resolve("a.txt"), "newest");
        service.uploadFiles(up.toString(), "/remote/x", CoverType.DELETE_EXIST_FILE, "a", null);
        assertEquals("newest", read(remoteA));

        assertTrue(service.renameFile("/remote/x/up/sub/b.log", "/remote/x/up/sub/b2.log"));
        assertFalse(Files.exists(root.resolve("remote/x/up/sub/b.log")));
        assertEquals("bravo!", read(root.resolve("remote/x/up/sub/b2.log")));
        // Renaming a missing path returns false rather than throwing.
        assertFalse(service.renameFile("/remote/none", "/remote/other"));

        // Deleting a directory removes its whole tree; deleting the now-missing path again returns
        // false.
        assertTrue(service.deleteFile("/remote/x/up"));
        assertFalse(Files.exists(root.resolve("remote/x/up")));
        assertFalse(service.deleteFile("/remote/x/up"));
        // 只含直接文件和空子目录的目录也整个删除
        write(root.resolve("flat/f.txt"), "f");
        Files.createDirectories(root.resolve("flat/empty/inner"));
        assertTrue(service.deleteFile("/flat"));
        assertFalse(Files.exists(root.resolve("flat")));

        // 不带目录的文件名相对于登录目录
        write(root.resolve("bare.txt"), "bare");
        // bare.txt has no directory part and resolves against the login directory, which is root.
        assertEquals(Collections.singletonList("bare.txt"), names(service.listAllFiles("bare.txt")));

        // After all these calls every connection is back in the free pool and none is active, so
        // each operation returned its connection.
        assertEquals(8, service.getFreeConnectionCount());
        assertEquals(0, service.getActiveConnectionCount());
        service.destroyService();
        // destroyService closes the pool and leaves no free connections.
        assertEquals(0, service.getFreeConnectionCount());
    }

    @Test
    void onePooledConnectionKeepsCoverRuleAndServerDropIsRecovered(@TempDir Path local) throws Exception {
        write(root.resolve("one/a.txt"), "old");
        write(local.resolve("a.txt"), "new");
        // Waits until sessions from earlier tests have closed, so they do not use up the
        // one-session limit set below.
        while (!sshd.getActiveSessions().isEmpty()) {
            Thread.sleep(50);
        }
        // With the server allowing one concurrent session, a request for 3 connections yields 1,
        // as asserted below; the limit is removed right after init so later tests are unaffected.
        CoreModuleProperties.MAX_CONCURRENT_SESSIONS.set(sshd, 1);
        ISFTPService service = new SFTPServiceImpl();
        try {
            service.initService(3, auth("pa55"), 0);
        } finally {
            CoreModuleProperties.MAX_CONCURRENT_SESSIONS.remove(sshd);
        }
        assertEquals(1, service.getFreeConnectionCount());
        // 唯一的连接被上传占用时，远端同名文件仍按策略放弃上传
        assertTrue(service.uploadFiles(local.resolve("a.txt").toString(), "/one", CoverType.GIVE_UP_OPERATION, null, null));
        assertEquals("old", read(root.resolve("one/a.txt")));

        // 服务端断开闲置连接后，取用时重新建立连接
        sshd.getActiveSessions().forEach(s -> s.close(true));
        // The pause gives the client time to notice the closed sessions before the next call.
        Thread.sleep(500);
        // The call succeeds only if the pool replaces the dropped connection, and the single free
        // connection afterwards shows that the replacement was returned to the pool.
        assertTrue(service.isFileExist("/one/a.txt"));
        assertEquals(1, service.getFreeConnectionCount());
        service.destroyService();
    }

    @Test
    void localRenameAcrossFoldersKeepsTheTarget(@TempDir Path local) throws Exception {
        write(local.resolve("a/src.txt"), "src");
        write(local.resolve("b/dest.txt"), "dest");
        // Renaming onto an existing file in another folder leaves both files as they were: the
        // source is not moved and the target is not overwritten.
        LocalFileUtil.renameFile(local.resolve("a/src.txt").toString(), local.resolve("b/dest.txt").toString());
        assertEquals("src", read(local.resolve("a/src.txt")));
        assertEquals("dest", read(local.resolve("b/dest.txt")));
    }

    @Test
    void wrongPasswordLeavesPoolEmpty(@TempDir Path local) throws Exception {
        ISFTPService service = new SFTPServiceImpl();
        service.initService(3, auth("wrong"), 0);
        // A failed login leaves the pool empty, and each call then reports failure in its own way:
        // null for lookups, listings and downloads, false for checks and changes.
        assertEquals(0, service.getFreeConnectionCount());
        assertNull(service.getRootDIR());
        assertFalse(service.isFileExist("/"));
        assertFalse(service.isDirectory("/"));
        assertNull(service.listAllFiles("/"));
        assertFalse(service.makeDirs("/x"));
        assertFalse(service.deleteFile("/x"));
        assertFalse(service.renameFile("/x", "/y"));
        assertNull(service.downloadFiles("/", local.toString(), null, null, null));
        assertFalse(service.uploadFiles(local.toString(), "/", null, null, null));
    }

    @Test
    void runsCommandOverSshAndParsesLsOutput(@TempDir Path local) throws Exception {
        write(local.resolve("data.bin"), "12345");
        Files.createDirectory(local.resolve("folder"));
        Session session = new JSch().getSession("tester", "127.0.0.1", sshd.getPort());
        session.setPassword("pa55");
        // Host key checking is off because the embedded server generates its key when it starts.
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        try {
            // The command is ls -l of the local temp folder, run through the process command
            // factory on the same machine.
            String output = SFTPCommandRunUtil.runCommand(session, "ls -l " + local);
            List<SFTPFile> files = SFTPCommandRunUtil.getSFTPFileList(output);
            assertEquals(java.util.Arrays.asList("data.bin", "folder"), names(files));
            for (SFTPFile f : files) {
                // Only folder is flagged as a directory, and data.bin's size of 5 is the byte
                // count of 12345.
                assertEquals(f.getFileName().equals("folder"), f.isDirectory());
                if (!f.isDirectory()) {
                    assertEquals(5, f.getFileSize());
                }
            }
        } finally {
            session.disconnect();
        }
        // Empty output parses to null, not to an empty list.
        assertNull(SFTPCommandRunUtil.getSFTPFileList(""));
    }
}
