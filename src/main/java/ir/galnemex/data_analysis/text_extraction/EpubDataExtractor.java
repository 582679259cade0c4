/*
 * Extends the XHTML extractor and overrides replaceUselessTags to return its input unchanged.
 */
package ir.galnemex.data_analysis.text_extraction;

public class EpubDataExtractor extends XHtmlDataExtractor {

    @Override
    protected String replaceUselessTags(String xhtmlText) {
        return xhtmlText;
    }

}
