package ir.galnemex.data_analysis.text_extraction;

import ir.galnemex.data_analysis.text_extraction.entity.Page;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Reads an XML or RSS document into one page, with one paragraph per element that has text of
 * its own, in document order.
 */
public class XmlDataExtractor {

    public List<Page> parse(String xmlText) {
        Page page = new Page();
        for (Element element : Jsoup.parse(xmlText, "", Parser.xmlParser()).getAllElements()) {
            // Only the element's own text, so the text of its children is not repeated.
            String text = element.ownText();
            if (!text.isEmpty()) {
                page.addParagraph(new Paragraph().setBody(text));
            }
        }
        List<Page> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }
}
