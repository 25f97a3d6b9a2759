/*
 * Static helpers that each read an image file, transform it in memory and write the result to a
 * destination path, with no state shared between calls. Resizing, grayscale conversion and format
 * conversion go through ImageIO and Java 2D. Watermarking and thumbnails hand the final step to
 * Thumbnailator. Three methods write with the format name from ImageType.JPEG.getType(), whatever
 * the source format was.
 */
package com.velsato.tools.file.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

public class ImageUtils {

    public static void scaleByPercent(String imageFile, String destFile, int scalePercent) throws IOException {
        BufferedImage src = ImageIO.read(new File(imageFile));
        // Integer division truncates, so a 333x200 source at 50 percent gives 166x100. A percent
        // small enough to make a side 0 makes the BufferedImage constructor throw
        // IllegalArgumentException.
        int width = src.getWidth() * scalePercent / 100;
        int height = src.getHeight() * scalePercent / 100;

        Image image = src.getScaledInstance(width, height, Image.SCALE_DEFAULT);
        // TYPE_INT_RGB has no alpha channel, so any transparency in the scaled image is lost when
        // it is drawn here.
        BufferedImage tag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = tag.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ImageIO.write(tag, ImageType.JPEG.getType(), new File(destFile));
    }


    /**
     * The target is exactly width x height; note that height comes before width in the parameter
     * list. With fillFlag the picture keeps its aspect ratio and is letterboxed; without it the
     * picture is stretched to fill the target.
     */
    public static void scaleByHeightAndWidth(String srcImageFile, String destImageFile, int height, int width, boolean fillFlag)
            throws IOException {

        File f = new File(srcImageFile);
        BufferedImage bi = ImageIO.read(f);
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
        Graphics2D g = bufferedImage.createGraphics();

        if (fillFlag) {
            // Keep the aspect ratio and center the picture on a white background
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);

            // The smaller of the two ratios makes the whole picture fit. A 400x400 source into a
            // 200x100 target gives ratios 0.5 and 0.25, so rate 0.25 and a 100x100 picture.
            double rate = Math.min(
                    (double)width / bi.getWidth(),
                    (double)height / bi.getHeight());
            int picHeight = (int)(bi.getHeight() * rate);
            int picWidth = (int)(bi.getWidth() * rate);

            // Half the leftover space on each axis centers the picture; in the 200x100 example
            // startX is 50 and startY is 0, and the white fill shows on the left and right.
            int startX = Math.abs(width - picWidth) / 2;
            int startY = Math.abs(height - picHeight) / 2;

            g.drawImage(
                    bi,
                    startX,
                    startY,
                    picWidth,
                    picHeight,
                    null);
        } else {
            // Draws into the whole target with no aspect-ratio correction, so a square source in a
            // 200x100 target comes out squashed to half its height.
            g.drawImage(bi, 0, 0, width, height, null);
        }

        g.dispose();
        ImageIO.write(bufferedImage, ImageType.JPEG.getType(), new File(destImageFile));
    }

    public static void convertType(String imageFile, String destFile, ImageType targetType) throws IOException {
        BufferedImage src = ImageIO.read(new File(imageFile));
        // The format name here comes from targetType.toString(), not from getType() as in the
        // other methods.
        ImageIO.write(src, targetType.toString(), new File(destFile));
    }

    public static void colorToGray(String imageFile, String destFile) throws IOException {
        BufferedImage src = ImageIO.read(new File(imageFile));
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        // A null RenderingHints argument uses the default conversion; filter with a null
        // destination creates a new image in the gray color space, which then replaces src.
        ColorConvertOp op = new ColorConvertOp(cs, null);
        src = op.filter(src, null);
        ImageIO.write(src, ImageType.JPEG.getType(), new File(destFile));
    }

    /**
     * Builds a translucent image holding just the text, then lets Thumbnailator overlay it at the
     * center of the source at 50 percent opacity and output quality 0.8, writing to destFile
     * through the stream opened first.
     */
    public static void waterMark(String imageFile, String destFile, Color markColor, String markContent, int fontSize)
            throws IOException {
        FileOutputStream outImgStream = null;
        try {
            outImgStream = new FileOutputStream(destFile);
            Font font = new Font(null, Font.PLAIN, fontSize);
            // The text is measured with an identity transform and with antialiasing and fractional
            // metrics off, so the bounds match plain integer-pixel rendering.
            Rectangle2D r = font.getStringBounds(
                    markContent,
                    new FontRenderContext(
                            AffineTransform.getScaleInstance(1, 1),
                            false,
                            false));
            int unitHeight = (int)Math.floor(r.getHeight());
            // One extra pixel of width and three of height leave a margin so the rounded bounds do
            // not clip the glyphs.
            int width = (int)Math.round(r.getWidth()) + 1;
            int height = unitHeight + 3;

            // Render the mark text onto a translucent image
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
            Graphics2D g = image.createGraphics();
            // The TYPE_INT_BGR image serves only to get a Graphics2D whose device configuration
            // can create a TRANSLUCENT image of the same size. That first graphics is disposed,
            // and drawing uses a new one on the translucent image.
            image = g.getDeviceConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            g.dispose();
            g = image.createGraphics();


            g.setColor(markColor);
            g.setFont(font);
            // The baseline sits at the font size in pixels from the top, so the glyph ascent lands
            // inside the image.
            g.drawString(markContent, 0, font.getSize());
            g.dispose();

            File fromPic = new File(imageFile);
            BufferedImage bufferedImage = ImageIO.read(fromPic);
            int pWidth = bufferedImage.getWidth();
            int pHeight = bufferedImage.getHeight();
            // Sizing to the source's own dimensions, read beforehand through ImageIO, keeps
            // Thumbnailator from resizing the picture; only the watermark and quality are applied.
            Thumbnails.of(fromPic)
                    .size(pWidth, pHeight)
                    .watermark(Positions.CENTER, image, 0.5f)
                    .outputQuality(0.8f)
                    .toOutputStream(outImgStream);

        } finally {
            // The stream stays null when the FileOutputStream constructor fails, so the null check
            // avoids a NullPointerException in the finally block.
            if (outImgStream != null) {
                outImgStream.flush();
                outImgStream.close();
            }
        }
    }

    public static void thumbnail(String imageFile, String destFile, int width, int height) throws IOException {
        // Thumbnailator's size() fits the image within width x height and keeps its aspect ratio
        // by default.
        Thumbnails.of(imageFile).size(width, height).toFile(destFile);
    }
}
