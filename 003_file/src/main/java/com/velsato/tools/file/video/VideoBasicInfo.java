/*
 * Holds basic video properties as plain fields with getters and setters: the duration text as a
 * probe tool printed it, the same duration in seconds, the resolution, the bit rate and the aspect
 * ratio.
 */
package com.velsato.tools.file.video;

/**
 * 视频基本信息
 */
public class VideoBasicInfo {
    /**
     * 时长，如 ffprobe 的 "12.000000" 或 ffmpeg 的 "00:00:12"
     */
    private String duration;
    /**
     * 时长秒数
     */
    private double duration2;
    /**
     * 分辨率，如 320x240
     */
    private String resolution;
    /**
     * 码率
     */
    private Integer bitRate;
    /**
     * 显示宽高比，如 4:3
     */
    private String aspectRatio;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * A primitive, so it reads 0.0 when never set.
     */
    public double getDuration2() {
        return duration2;
    }

    public void setDuration2(double duration2) {
        this.duration2 = duration2;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * An Integer wrapper, so it reads null when no bit rate was set, unlike duration2, which
     * defaults to 0.
     */
    public Integer getBitRate() {
        return bitRate;
    }

    public void setBitRate(Integer bitRate) {
        this.bitRate = bitRate;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
