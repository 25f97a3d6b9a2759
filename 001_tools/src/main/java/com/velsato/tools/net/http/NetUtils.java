/*
 * Two separate network helpers. One saves the body of a URL into a file under a given directory,
 * under a random GUID name. The other finds this host's IPv4 address. The download holds the whole
 * response in memory before writing the file. The IP lookup uses InetAddress on Windows; elsewhere
 * it parses ifconfig output read through getMsgFromCMD.
 */
package com.velsato.tools.net.http;

import com.velsato.tools.common.os.OSinfo;
import com.velsato.tools.common.random.RandomUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * 从URL抓取图片
 *
 */
public class NetUtils {
    // 超时时间
    private static final int CONNECT_OUT_TIME = 5 * 1000;

    private static final String METHOD_GET = "GET";

    /**
     * Returns uploadPath + GUID + suffix. uploadPath is joined as-is, so it must end with a path
     * separator. Network and file exceptions are thrown to the caller after the streams are closed
     * in finally.
     */
    public static String getUrlSourceToPath(
            String urlStr,
            String uploadPath) throws Exception {
        String filePath = "";
        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        FileOutputStream fops = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(METHOD_GET);// 设置以GET方式访问URL
            // The 5-second limit covers setting up the connection only.
            conn.setConnectTimeout(CONNECT_OUT_TIME);// 设置连接超时
            inStream = conn.getInputStream();
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] btImg = outStream.toByteArray();
            String originalFileName = urlStr.substring(
                    urlStr.lastIndexOf("/"),
                    urlStr.length()
            );
            // 文件名无扩展名时不加后缀
            String suffix = originalFileName.contains(".")
                    ? originalFileName.substring(originalFileName.lastIndexOf(".")) : "";

            String fileName = RandomUtil.getGUID() + suffix;
            filePath = uploadPath + fileName;
            File file = new File(filePath);
            fops = new FileOutputStream(file);
            fops.write(btImg);
        } finally {
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(outStream);
            if (fops != null) {
                // Flushes the file stream before closeQuietly closes it. Close errors are ignored.
                fops.flush();
            }
            IOUtils.closeQuietly(fops);
        }
        return filePath;
    }

    /**
     * @desc 获取本机的IP地址
     */
    public static String getLocalIP() {
        // The empty string is returned when no address is found or when any exception is caught
        // below.
        String sIP = "";
        try {
            if (OSinfo.isWindows()) {
                InetAddress ip = InetAddress.getLocalHost();
                //获取本机的IP地址
                sIP = ip.getHostAddress();
            } else {
                List<String> msgList = getMsgFromCMD("ifconfig");
                Pattern reg = Pattern.compile("inet (?:addr:)?(\\d+\\.\\d+\\.\\d+\\.\\d+)\\s+(?:Bcast:|netmask \\S+\\s+broadcast )");
                //返回一个Matcher对象。我们使用这个对象来对我们传入的字符串实行匹配操作
                for (String msg : msgList) {
                    Matcher m = reg.matcher(msg);
                    if (m.find()) {
                        sIP = m.group(1);
                        // group(1) holds at least one digit whenever find succeeds, so the first
                        // matching line always wins.
                        if (!"".equals(sIP))
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sIP;

    }

    /**
     * Runs the command and collects its standard output line by line. If it fails, it returns an
     * empty or partial list instead of throwing, and the reader is closed in finally.
     */
    private static List<String> getMsgFromCMD(String command) {
        List<String> msg = new ArrayList<String>();
        Runtime rt = Runtime.getRuntime();
        BufferedReader in = null;
        try {
            Process p = rt.exec(command);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = null;
            while ((str = in.readLine()) != null) {
                msg.add(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }
}
