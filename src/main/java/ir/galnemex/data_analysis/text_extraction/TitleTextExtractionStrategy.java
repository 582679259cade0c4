package ir.galnemex.data_analysis.text_extraction;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

/**
 * Gives the text of a page that is set in its largest font, which is taken as the page's title.
 * The size of a chunk is the height from its descent line to its ascent line.
 */
public class TitleTextExtractionStrategy implements TextExtractionStrategy {

    /**
     * Sizes closer than this, in points, count as the same font size.
     */
    private static final float SIZE_TOLERANCE = 0.5f;

    private float titleSize = 0;

    /**
     * Holds only the chunks of the largest size seen so far, and orders them into lines.
     */
    private TextExtractionStrategy titleStrategy = createLineStrategy();

    /**
     * The strategy that puts the title's chunks in order.
     */
    protected TextExtractionStrategy createLineStrategy() {
        return new LocationTextExtractionStrategy();
    }

    public void renderText(TextRenderInfo renderInfo) {
        float size = renderInfo.getAscentLine().getStartPoint().get(Vector.I2)
                - renderInfo.getDescentLine().getStartPoint().get(Vector.I2);
        if (size > titleSize + SIZE_TOLERANCE) {
            // A larger font: the chunks gathered so far are not the title.
            titleSize = size;
            titleStrategy = createLineStrategy();
        }
        if (size >= titleSize - SIZE_TOLERANCE) {
            titleStrategy.renderText(renderInfo);
        }
    }

    public String getResultantText() {
        return titleStrategy.getResultantText().trim();
    }

    public void beginTextBlock() {
    }

    public void endTextBlock() {
    }

    public void renderImage(ImageRenderInfo renderInfo) {
    }
}
