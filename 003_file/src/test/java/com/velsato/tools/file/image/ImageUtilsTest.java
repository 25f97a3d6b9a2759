/*
 * Tests ImageUtils on a 200x100 picture that is redrawn before each test and saved as both PNG and
 * JPEG in a fresh temporary folder. Each test writes its results beside the sources and reads them
 * back with ImageIO. Sizes are checked exactly, and colours are checked at chosen pixels within a
 * tolerance because JPEG output is lossy.
 */
package com.velsato.tools.file.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilsTest {

    @TempDir
    Path dir;

    private String png;
    private String jpg;

    /** 200x100 的图片：左半蓝色，右半橙色 */
    @BeforeEach
    void drawImage() throws Exception {
        // TYPE_INT_RGB has no alpha channel, so the JPEG writer of ImageIO can write the same
        // image as the PNG writer.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.ORANGE);
        g.fillRect(100, 0, 100, 100);
        g.dispose();
        png = path("src.png");
        jpg = path("src.jpg");
        ImageIO.write(image, "PNG", new File(png));
        ImageIO.write(image, "JPEG", new File(jpg));
    }

    private String path(String name) {
        return dir.resolve(name).toString();
    }

    private static BufferedImage read(String file) throws Exception {
        return ImageIO.read(new File(file));
    }

    /**
     * Each channel must differ by less than 30, which absorbs JPEG noise: a decoded (4, 2, 240)
     * still counts as Color.BLUE (0, 0, 255).
     */
    private static boolean near(int rgb, Color color) {
        Color c = new Color(rgb);
        return Math.abs(c.getRed() - color.getRed()) < 30 && Math.abs(c.getGreen() - color.getGreen()) < 30
                && Math.abs(c.getBlue() - color.getBlue()) < 30;
    }

    @Test
    void scales() throws Exception {
        ImageUtils.scaleByPercent(png, path("half.jpg"), 50);
        BufferedImage half = read(path("half.jpg"));
        assertEquals(Arrays.asList(100, 50), Arrays.asList(half.getWidth(), half.getHeight()));

        // The result is 60 wide and 80 high, so the fourth argument is the height and the fifth
        // the width. With false the picture is stretched, which puts blue left of x 30 and orange
        // right of it.
        ImageUtils.scaleByHeightAndWidth(png, path("stretch.jpg"), 80, 60, false);
        BufferedImage stretch = read(path("stretch.jpg"));
        assertEquals(Arrays.asList(60, 80), Arrays.asList(stretch.getWidth(), stretch.getHeight()));
        assertTrue(near(stretch.getRGB(10, 2), Color.BLUE));
        assertTrue(near(stretch.getRGB(50, 78), Color.ORANGE));

        // 保持比例并以白色填充：100x100 中图片占 100x50，上下留白
        ImageUtils.scaleByHeightAndWidth(png, path("fill.jpg"), 100, 100, true);
        BufferedImage fill = read(path("fill.jpg"));
        // Rows 5 and 95 must both be white, so there is a margin above and below the 50-row
        // picture band, and row 50 lies inside that band. x 20 and x 80 sit on either side of the
        // colour boundary at x 50.
        assertTrue(near(fill.getRGB(20, 5), Color.WHITE));
        assertTrue(near(fill.getRGB(20, 95), Color.WHITE));
        assertTrue(near(fill.getRGB(20, 50), Color.BLUE));
        assertTrue(near(fill.getRGB(80, 50), Color.ORANGE));

        // A 50x50 bound on a 2:1 picture keeps the ratio: the width fills 50 and the height
        // becomes 25.
        ImageUtils.thumbnail(png, path("thumb.png"), 50, 50);
        BufferedImage thumb = read(path("thumb.png"));
        assertEquals(Arrays.asList(50, 25), Arrays.asList(thumb.getWidth(), thumb.getHeight()));
    }

    @Test
    void convertsTypeAndColour() throws Exception {
        ImageUtils.convertType(jpg, path("out.png"), ImageType.PNG);
        ImageUtils.convertType(png, path("out.gif"), ImageType.GIF);
        // A PNG file starts with one non-ASCII byte followed by PNG, hence offset 1 and length 3.
        // A GIF file starts with GIF87a or GIF89a, so its first four bytes are GIF8.
        byte[] pngHead = Arrays.copyOf(Files.readAllBytes(dir.resolve("out.png")), 4);
        byte[] gifHead = Arrays.copyOf(Files.readAllBytes(dir.resolve("out.gif")), 4);
        assertEquals("PNG", new String(pngHead, 1, 3, "ASCII"));
        assertEquals("GIF8", new String(gifHead, "ASCII"));
        assertEquals(200, read(path("out.gif")).getWidth());

        ImageUtils.colorToGray(png, path("gray.jpg"));
        BufferedImage gray = read(path("gray.jpg"));
        // x 10 lies in the blue half and x 150 in the orange half; equal red, green and blue means
        // a grey pixel.
        for (int x : new int[]{10, 150}) {
            Color c = new Color(gray.getRGB(x, 50));
            assertEquals(c.getRed(), c.getGreen());
            assertEquals(c.getGreen(), c.getBlue());
        }
    }

    @Test
    void watermarksCentre() throws Exception {
        ImageUtils.waterMark(jpg, path("mark.jpg"), Color.WHITE, "MARK MARK", 40);
        BufferedImage source = read(jpg);
        BufferedImage marked = read(path("mark.jpg"));
        assertEquals(200, marked.getWidth());
        int changed = 0;
        // The window 60..139 by 35..64 surrounds the centre (100, 50). More than 50 of its 2400
        // pixels must differ from the source, while the corner at (5, 5) stays blue.
        for (int x = 60; x < 140; x++) {
            for (int y = 35; y < 65; y++) {
                if (!near(marked.getRGB(x, y), new Color(source.getRGB(x, y)))) {
                    changed++;
                }
            }
        }
        assertTrue(changed > 50, "changed pixels: " + changed);
        assertTrue(near(marked.getRGB(5, 5), Color.BLUE));
        // 文件中只有加水印后的一张图片
        byte[] bytes = Files.readAllBytes(new File(path("mark.jpg")).toPath());
        // Starting at 2 skips the FF D8 start bytes at offset 0. FF D8 FF anywhere later would
        // begin another JPEG stream.
        for (int i = 2; i + 2 < bytes.length; i++) {
            assertFalse(bytes[i] == (byte) 0xFF && bytes[i + 1] == (byte) 0xD8 && bytes[i + 2] == (byte) 0xFF, "second image at " + i);
        }
    }
}
