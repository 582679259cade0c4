package ir.galnemex.data_analysis.text_extraction;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Files that more than one test needs.
 */
public class TestFiles {

    /**
     * A PNG with the words printed large, black on white, for Tesseract to read.
     */
    public static File writePng(File file, String words) throws IOException {
        BufferedImage image = new BufferedImage(700, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 700, 120);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        graphics.drawString(words, 20, 75);
        ImageIO.write(image, "png", file);
        return file;
    }
}
