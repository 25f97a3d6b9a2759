/*
 * Checks VideoUtil on one 12-second AVI clip made once for the whole class with the ffmpeg
 * command, which must be on the PATH. Missing inputs must give null or -1 rather than an
 * exception.
 */
package com.velsato.tools.file.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsato.tools.file.type.FileType;
import com.velsato.tools.file.type.FileTypeJudge;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VideoUtilTest {

    /**
     * The folder is static so the BeforeAll method can fill it, and all tests share the folder and
     * the clip.
     */
    @TempDir
    static Path dir;

    private static String avi;

    @BeforeAll
    static void makeVideo() throws Exception {
        avi = dir.resolve("clip.avi").toString();
        // The clip is a 320x240 test pattern at 10 frames per second plus a 440 Hz tone, cut to 12
        // seconds, with MPEG-4 video and MP3 audio. inheritIO shows ffmpeg errors on the console,
        // and exit code 0 is required.
        Process p = new ProcessBuilder(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=10", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "12",
                "-c:v", "mpeg4", "-c:a", "libmp3lame", avi)).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private static String path(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void readsBasicInfoAsJson() throws Exception {
        VideoBasicInfo info = VideoUtil.getVideoInfoInJSON(avi);
        // Durations from 11.9 to 12.3 seconds are accepted.
        assertEquals(12.1, info.getDuration2(), 0.2);
        assertEquals("320x240", info.getResolution());
        // 320x240 reduces to 4:3.
        assertEquals("4:3", info.getAspectRatio());
        assertTrue(info.getBitRate() > 10000);
        assertNull(VideoUtil.getVideoInfoInJSON(path("missing.avi")));
        assertTrue(FileTypeJudge.isVideo(avi));
        assertEquals(FileType.AVI, FileTypeJudge.getTypeByFilePath(avi));
    }

    @Test
    void convertsAviToFlv() throws Exception {
        // A return of 0 means success, and an FLV file starts with the bytes FLV.
        assertEquals(0, VideoUtil.transAvi2Flv(avi, path("clip.flv")));
        byte[] head = Arrays.copyOf(Files.readAllBytes(dir.resolve("clip.flv")), 3);
        assertEquals("FLV", new String(head, "ASCII"));
        assertEquals("320x240", VideoUtil.getVideoInfoInJSON(path("clip.flv")).getResolution());
    }

    @Test
    void capturesFrameAtTimeChosenByDuration() throws Exception {
        // 时长不足30秒时截取第10秒：12秒的视频能截到该帧
        assertEquals(0, VideoUtil.captureImage(avi, path("frame.jpg")));
        BufferedImage frame = ImageIO.read(new File(path("frame.jpg")));
        assertEquals(320, frame.getWidth());
        assertEquals(-1, VideoUtil.captureImage(path("missing.avi"), path("none.jpg")));
    }

    @Test
    void capturesFrameAndParsesFfmpegInfo() throws Exception {
        VideoBasicInfo info = new VideoBasicInfo();
        // The call fills in info, and the duration comes back as hh:mm:ss, which is 00:00:12 for
        // this clip.
        assertEquals(0, VideoUtil.captureImageAndGetBasicInfo(avi, path("shot.jpg"), 2, -1, info));
        assertEquals("00:00:12", info.getDuration());
        assertEquals("320x240", info.getResolution());
        assertEquals(240, ImageIO.read(new File(path("shot.jpg"))).getHeight());
        assertEquals(-1, VideoUtil.captureImageAndGetBasicInfo(path("missing.avi"), path("x.jpg"), 2, -1, info));
    }

    @Test
    void transcodesToGivenResolution() throws Exception {
        // The resolution of the output is read back to confirm the size that was requested.
        VideoUtil.transVideoFormat(avi, path("small.mp4"), "160x120");
        assertEquals("160x120", VideoUtil.getVideoInfoInJSON(path("small.mp4")).getResolution());
    }
}
