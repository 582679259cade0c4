package ir.galnemex.data_analysis.text_extraction;

import ir.galnemex.data_analysis.text_extraction.entity.Page;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;
import ir.galnemex.data_analysis.text_extraction.entity.XHtml;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.simpleframework.xml.core.Persister;

/**
 * Reads the XHTML that Tika writes into one page, with one paragraph per text of a p, h1-h6 or
 * div element.
 */
public class XHtmlDataExtractor {
    private static final Logger logger = Logger.getLogger(XHtmlDataExtractor.class);

    /**
     * Any tag but these is removed, keeping its text, so that formatting (b, i, a, span), tables
     * and lists do not hide the text of the elements Simple reads.
     */
    private static final String KEPT_TAGS = "html|head|body|p|h[1-6]|div";

    /**
     * Always returns one page; a document with no texts gives a page with no paragraphs. Blank
     * texts are skipped and the others trimmed.
     */
    public List<Page> parse(String xhtmlText) throws Exception {
        XHtml xhtml = new Persister().read(XHtml.class, replaceUselessTags(xhtmlText), false);
        Page page = new Page();
        ArrayList<String> texts = xhtml.getBody().getPs();
        if (texts != null) {
            for (String text : texts) {
                if (text != null && !text.trim().isEmpty()) {
                    page.addParagraph(new Paragraph().setBody(text.trim()));
                }
            }
        }
        logger.debug("Paragraphs: " + page.sizeParaghraphs());
        List<Page> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }

    /**
     * Removes every tag but those Simple reads, and the attributes of those: Simple takes a
     * "class" attribute for the Java class to create.
     */
    protected String replaceUselessTags(String xhtmlText) {
        return xhtmlText.replaceAll("<(?!/?(" + KEPT_TAGS + ")\\b)[^>]*>", "")
                .replaceAll("<(/?(" + KEPT_TAGS + "))\\b[^>]*?(/?)>", "<$1$3>");
    }
}
