/*
 * Runs an external command and collects its exit value and merged output. runCommand starts the
 * process with error output merged into standard output and closes its input. It drains the output
 * on a separate thread while the caller waits with an optional timeout, then joins the reader
 * before building the result. exec is the shorthand with no timeout that returns only the text.
 */
package com.velsato.tools.common.cmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * @description: 外部命令执行工具类
 */
public class ExecUtil {

    /**
     * 执行外部命令，错误输出合并到标准输出，运行期间持续读取输出以免进程阻塞
     *
     * @param command        命令及参数
     * @param timeoutSeconds 超时秒数，小于等于0表示不限时
     * @param dir            工作目录，null为当前目录
     * @param env            追加的环境变量，null为不追加
     * @return 退出值及输出
     */
    public static ExecResult runCommand(List<String> command, int timeoutSeconds, File dir, Map<String, String> env)
            throws IOException, InterruptedException {
        // directory(null) keeps the current working directory, and merging the error output leaves
        // a single stream to drain.
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        if (null != env) {
            pb.environment().putAll(env);
        }
        final Process process = pb.start();
        // Closing stdin at once means a command that reads input sees end of input instead of
        // waiting indefinitely.
        process.getOutputStream().close();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is read concurrently because a process whose pipe buffer fills up blocks until
        // someone reads it.
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                IOUtils.copy(in, out);
            } catch (IOException ignored) {
                // 进程被结束时输出流随之关闭
            }
        });
        reader.start();
        // A timeout of 0 or less skips this branch. Otherwise, for example with timeoutSeconds 5
        // and a command that runs for 60 seconds, the process is killed after 5 seconds and the
        // output printed so far is still returned.
        if (timeoutSeconds > 0 && !process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        int exitValue = process.waitFor();
        // Joining the reader makes sure all output is copied before out is read; toString decodes
        // the bytes with the platform default charset.
        reader.join();
        return new ExecResult(exitValue, out.toString());
    }

    /**
     * 执行外部命令并返回其输出
     */
    public static String exec(List<String> command) throws IOException, InterruptedException {
        // -1 disables the timeout, and neither a working directory nor extra environment variables
        // are set.
        return runCommand(command, -1, null, null).getResult();
    }
}
