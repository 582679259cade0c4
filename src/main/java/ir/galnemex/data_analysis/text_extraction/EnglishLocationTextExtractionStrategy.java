package ir.galnemex.data_analysis.text_extraction;

/**
 * Builds lines and paragraphs as the Persian strategy does, by line spacing against the
 * threshold, without its Persian-only steps.
 */
public class EnglishLocationTextExtractionStrategy extends PersianLocationTextExtractionStrategy {

    public EnglishLocationTextExtractionStrategy(int lineSpacingThreshold) {
        super(lineSpacingThreshold);
    }

    @Override
    protected boolean isPersian() {
        return false;
    }
}
