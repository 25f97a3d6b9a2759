/*
 * Runs ffmpeg and ffprobe through ExecUtil to convert videos, grab one frame, and read duration,
 * resolution, bit rate and aspect ratio. The tools are called by bare name, so they must be on the
 * process path. The public captureImage asks getVideoInfoInJSON for the duration, picks a seek
 * time from it, and then calls the private overload. captureImageAndGetBasicInfo instead reads
 * duration and resolution from ffmpeg's own output with a regex. The capture methods return
 * FILE_NOT_EXIST when the input file is absent.
 */
package com.velsato.tools.file.video;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velsato.tools.common.cmd.ExecResult;
import com.velsato.tools.common.cmd.ExecUtil;
import com.velsato.tools.common.os.OSinfo;
import com.velsato.tools.common.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class VideoUtil {

    private static Logger LOGGER = Logger.getLogger(VideoUtil.class);
    private static final int FILE_NOT_EXIST = -1;
    /**
     * Group 1 takes the text between "Duration: " and ", start:", such as "00:01:04.22". Group 2
     * takes the first WxH after "Stream" whose sides each have two or more digits and no leading
     * zero, such as "1920x1088".
     */
    private static Pattern basicInfoPattern = Pattern.compile("Duration: (.*?), start:[\\S\\s]+?Stream.[\\S\\s]+?([1-9][0-9]+x[1-9][0-9]+)");


    /**
     * AVI -> FLV
     *
     * @throws IOException
     * @throws InterruptedException
     */
    public static int transAvi2Flv(String aviVideo, String destFlvVideo) throws IOException, InterruptedException {
        int exitValue = 0;
        File flv = new File(destFlvVideo);
        // 如果目标文件不存在，则开始转换
        if (!flv.exists()) {
            List<String> commandList = new ArrayList<String>();
            if (!OSinfo.isLinux()) {
                commandList.add("ffmpeg");
            } else {
                commandList.add("ffmpeg");
            }
            commandList.add("-i");
            commandList.add(aviVideo);
            // The output uses MP3 audio at 56k and 44100 Hz, video at 200k and 15 frames per
            // second, scaled to 320x240, in the FLV container.
            commandList.add("-acodec");
            commandList.add("libmp3lame");
            commandList.add("-ab");
            commandList.add("56K");
            commandList.add("-ar");
            commandList.add("44100");
            commandList.add("-b");
            commandList.add("200K");
            commandList.add("-r");
            commandList.add("15");
            commandList.add("-s");
            commandList.add("320x240");
            commandList.add("-f");
            commandList.add("flv");
            commandList.add(destFlvVideo);
            ExecResult result = ExecUtil.runCommand(commandList, -1, null, null);
            exitValue = result.getExitValue();
        }
        return exitValue;
    }

    /**
     * 以json方式获取视频基本信息
     * @throws Exception
     */
    public static VideoBasicInfo getVideoInfoInJSON(String videoPath) throws Exception {
        List<String> commandList = new ArrayList<String>();
        commandList.add("ffprobe");
        // Quiet logging leaves only JSON on the output. -show_format and -show_streams supply the
        // "format" and "streams" objects read below.
        commandList.add("-v");
        commandList.add("quiet");
        commandList.add("-print_format");
        commandList.add("json");
        commandList.add("-show_format");
        commandList.add("-show_streams");
        commandList.add(videoPath);
        String result = ExecUtil.exec(commandList);
        if (StringUtil.isEmpty(result)) {
            return null;
        }
        
        // JSONObject.parseObject throws on text that is not JSON, and the exception reaches the
        // caller.
        JSONObject jo = JSONObject.parseObject(result);
        if(jo.getJSONObject("format")==null){
        	return null;
        }
        //判断是否为加密视频
        if(jo.getJSONObject("format").getJSONObject("tags")!=null){
        	JSONObject jso = jo.getJSONObject("format").getJSONObject("tags");
        	if(jso.getString("ASF_Protection_Type")!=null){
        		LOGGER.info("该视频为加密视频!!!!!当做非视频处理");
        		return null;
        	}
        }
        String duration = jo.getJSONObject("format").getString("duration");
        // bit_rate may be missing, in which case bitRate stays null.
        Integer bitRate = jo.getJSONObject("format").getInteger("bit_rate");
        JSONArray streams = jo.getJSONArray("streams");
        if(streams==null || streams.size()==0){
        	return null;
        }
        String resolution = "";
        String aspectRatio = "";
        // Each video stream overwrites the previous values, so when there are several, the last
        // one's size and aspect ratio are kept.
        for (int i = 0; i < streams.size(); i++) {
        	JSONObject s = streams.getJSONObject(i);
        	if("video".equals(s.getString("codec_type"))){
        		// A missing width or height turns into the text "null" here, so resolution is
        		// still non-empty.
        		resolution = s.getString("width")+"x"+s.getString("height");
        		aspectRatio = s.getString("display_aspect_ratio");
        	}
		}
        if(StringUtil.isEmpty(resolution) || StringUtil.isEmpty(duration)){
        	return null;
        }
        VideoBasicInfo vBasic = new VideoBasicInfo();
        vBasic.setDuration(duration);
        vBasic.setResolution(resolution);
        vBasic.setBitRate(bitRate);
        vBasic.setAspectRatio(aspectRatio);
        // The duration string is in seconds, such as "64.220000". Text that is not a number throws
        // NumberFormatException, and clips shorter than 1 second give null.
        double duration2 = Double.parseDouble(duration);
        if(duration2<1){
        	return null;
        }
        vBasic.setDuration2(duration2);
        return vBasic ;
    }



    /**
     * 通过 ffmpeg 工具截取视频的一帧（默认第10秒处，时长超过30秒取第20秒，超过60秒取第40秒）
     *
     * @param videoPath           视频文件路径
     * @param captureImgFileName  截取帧存储的文件，已存在时直接返回0
     * @return 0 表示成功，其他值表明失败。
     * @throws IOException
     * @throws InterruptedException
     */
    public static int captureImage(String videoPath, String captureImgFileName)
            throws IOException, InterruptedException {
        File f = new File(captureImgFileName);
        // An existing image file returns 0 without probing or running ffmpeg.
        if(f.exists()){
        	return 0;
        }
        int captureTime = 10;
        double duration = 0;
        try {
            // Any failure, including a NullPointerException when the probe returns null, leaves
            // duration at 0 and the time at 10. For example, 45 s gives 20, exactly 60 s gives 20,
            // and 61 s gives 40.
            duration = getVideoInfoInJSON(videoPath).getDuration2();
        } catch (Exception e) {
        }
        if(duration > 60){
        	captureTime = 40;
        }else if(duration > 30){
        	captureTime = 20;
        }
        return captureImage(videoPath,captureImgFileName,captureTime,-1);
    }

    private static int captureImage(String videoPath, String captureImgFileName, int intervalTime, int exeSeconds)
            throws IOException, InterruptedException {
        File f = new File(videoPath);
        if (!f.exists()) {
            return FILE_NOT_EXIST;
        }
        List<String> commandList = new ArrayList<String>();
        if (!OSinfo.isLinux()) {
            commandList.add("ffmpeg");
        } else {
            commandList.add("ffmpeg");
        }
        // With -ss placed before -i, ffmpeg seeks in the input before decoding. -vframes 1 with
        // the image2 format then writes a single frame to the output file.
        commandList.add("-ss");
        commandList.add(intervalTime + "");
        commandList.add("-i");
        commandList.add(videoPath);
        commandList.add("-f");
        commandList.add("image2");
        commandList.add("-vframes");
        commandList.add("1");
        commandList.add(captureImgFileName);
        ExecResult result = ExecUtil.runCommand(commandList, exeSeconds, null, null);
        return result.getExitValue();
    }

    public static int captureImageAndGetBasicInfo(String videoPath, String captureImgFileName, int intervalTime, int exeSeconds, VideoBasicInfo info)
            throws IOException, InterruptedException {
        File f = new File(videoPath);
        if (!f.exists()) {
            return FILE_NOT_EXIST;
        }
        List<String> commandList = new ArrayList<String>();
        if (!OSinfo.isLinux()) {
            commandList.add("ffmpeg");
        } else {
            commandList.add("ffmpeg");
        }
        commandList.add("-ss");
        commandList.add(intervalTime + "");
        commandList.add("-i");
        commandList.add(videoPath);
        // -y overwrites an existing image without prompting; the private overload has no such
        // flag.
        commandList.add("-y");
        commandList.add("-f");
        commandList.add("image2");
        commandList.add("-vframes");
        commandList.add("1");
        commandList.add(captureImgFileName);
        ExecResult result = ExecUtil.runCommand(commandList, exeSeconds, null, null);
        // When there is no info object or no captured output, the method returns the exit value
        // without parsing. A null result gives FILE_NOT_EXIST.
        if (info == null || null == result || null == result.getResult()) {
            return null == result ? FILE_NOT_EXIST : result.getExitValue();
        }
        String msg = result.getResult();
        Matcher m = basicInfoPattern.matcher(msg);
        // When the pattern does not match, info is left untouched and only the exit value is
        // reported.
        if (m.find()) {
            String duration = m.group(1);// 00:01:04.22
            String resolution = m.group(2);// 1920x1088
            // The fraction is dropped, so "00:01:04.22" becomes "00:01:04".
            int dotIndex = duration.lastIndexOf('.');
            if (dotIndex >= 0) {
                duration = duration.substring(0, dotIndex);
            }
            info.setDuration(duration);
            info.setResolution(resolution);
        }
        return null == result ? FILE_NOT_EXIST : result.getExitValue();
    }

    /**
     * ffmpeg picks the output format from newFilePath's extension, and resolution is passed to -s,
     * as in "1280x720". The output of exec is discarded, and any exception from it reaches the
     * caller.
     */
    public static void transVideoFormat (String orgFilePath, String newFilePath, String resolution) throws Exception{
    	List<String> commandList = new ArrayList<String>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(orgFilePath);
        commandList.add("-s");
        commandList.add(resolution);
        commandList.add(newFilePath);
        LOGGER.info("开始转换格式(分辨率："+resolution+")...."+orgFilePath+"   -----> "+newFilePath);
        ExecUtil.exec(commandList);
    }
}
