package ir.galnemex.data_analysis.text_extraction;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Writes each image of a page to a file under the given folder, named after the image's object
 * number ("img12.png") or, for an inline image, its place on the page ("inline1.jpg"). The
 * extension is the image's own file type.
 */
public class MyImageRenderListener implements RenderListener {
    private static final Logger logger = Logger.getLogger(MyImageRenderListener.class);

    private final String path;

    private int inlineImages = 0;

    public MyImageRenderListener(String path) {
        this.path = path;
    }

    public void renderImage(ImageRenderInfo renderInfo) {
        try {
            PdfImageObject image = renderInfo.getImage();
            String name = renderInfo.getRef() == null ? "inline" + (++inlineImages) : "img" + renderInfo.getRef().getNumber();
            String fileName = path + "/" + name + "." + image.getFileType();
            try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
                outputStream.write(image.getImageAsBytes());
            }
            logger.debug("Image written: " + fileName);
        } catch (IOException e) {
            // An image in a format iText cannot decode is skipped.
            logger.error(e);
        }
    }

    public void beginTextBlock() {
    }

    public void renderText(TextRenderInfo renderInfo) {
    }

    public void endTextBlock() {
    }
}
