package ir.galnemex.data_analysis.text_extraction;

import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

/**
 * Gives the text of a page that is set in its largest font, in reading order: the chunks are put
 * in order by the Persian strategy, which reverses the lines when the dictionary requires it.
 */
public class PersianTitleTextExtractionStrategy extends TitleTextExtractionStrategy {

    @Override
    protected TextExtractionStrategy createLineStrategy() {
        return new PersianLocationTextExtractionStrategy();
    }
}
