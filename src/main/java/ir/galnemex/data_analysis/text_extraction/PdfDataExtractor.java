/*
 * Turns the pages of a PDF into text, paragraphs or a title with iText. Each extraction method
 * first joins the text of up to the first three pages and has LangUtil detect its language. It
 * then picks a Persian strategy when that language is Persian and another strategy otherwise, and
 * runs it over a single page with PdfReaderContentParser. The strategy's text is printed through a
 * PrintWriter into a byte buffer, read back as a string and passed through normalize. Page numbers
 * are 1-based, and getAllText and getAllPages call getPageText once per page.
 */
package ir.galnemex.data_analysis.text_extraction;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import ir.galnemex.commons.nlp_utils.commons.LangUtil;
import ir.galnemex.commons.nlp_utils.commons.Language;
import ir.galnemex.data_analysis.text_extraction.entity.Page;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PdfDataExtractor {
    private static final Logger logger = Logger.getLogger(PdfDataExtractor.class);

    InputStream inputStream;
    PdfReader reader;

    /**
     * Rejects a null stream with an IOException and opens the reader from the stream at once, so
     * an unreadable PDF fails here rather than at extraction time.
     */
    public PdfDataExtractor(InputStream is) throws IOException {
        if (is == null)
            throw new IOException("stream is null");
        this.inputStream = is;
        this.reader = new PdfReader(this.inputStream);
    }

    /**
     * Keeps the given reader as the only source; inputStream is left null by this constructor.
     */
    public PdfDataExtractor(PdfReader reader) throws IOException {
        this.reader = reader;
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }


    /**
     * Joins the raw text of pages 1 to min(3, page count), so a 10-page file reads pages 1–3 and a
     * 2-page file reads pages 1–2. On success the joined text is returned as is; after an
     * IOException the text gathered so far is returned through normalize.
     */
    private String getFirstPagesText(PdfReader reader) {
        String text = "";
        try {
            for (int i = 1; i <= Math.min(3, getNumberOfPages()); i++)
                text += PdfTextExtractor.getTextFromPage(reader, i);
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return normalize(text);
        }
    }

    /**
     * Returns the page's paragraphs with normalized bodies, or null when an IOException stops
     * processing before a strategy is produced.
     */
    public List<Paragraph> getPageParagraphs(int pageNum, int lineSpacingThreshold) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintWriter printWriter = new PrintWriter(output);
        ParagraphExtractionStrategy strategy = null;
        try {
            if (reader == null)
                reader = new PdfReader(inputStream);
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            String firstPageText = getFirstPagesText(reader);
            // Language is detected again on every call from the first pages' text, and text that
            // is neither Persian nor English falls back to the English strategy.
            if (LangUtil.detectLanguage(firstPageText).equals(Language.Persian)) {
                logger.debug("Farsi");
                strategy = parser.processContent(pageNum, new PersianLocationTextExtractionStrategy(lineSpacingThreshold));
            } else if (LangUtil.detectLanguage(firstPageText).equals(Language.English)) {
                logger.debug("English");
                strategy = parser.processContent(pageNum, new EnglishLocationTextExtractionStrategy(lineSpacingThreshold));
            } else {
                logger.debug("Unknown");
                strategy = parser.processContent(pageNum, new EnglishLocationTextExtractionStrategy(lineSpacingThreshold));
            }

            // getResultantText also fills the strategy's paragraph list, so it must run before the
            // paragraphs are read below.
            printWriter.print(strategy.getResultantText());

        } catch (IOException e) {
            logger.error(e);
        }

        printWriter.flush();
        String str = output.toString();
        // Logs only the first 100 characters, with each whitespace run collapsed to one space.
        logger.debug("Page " + pageNum + " text: " + str.substring(0, Math.min(str.length(), 100)).replaceAll("\\s+", " "));

        if (strategy == null)
            return null;

        // Bodies are normalized in place on the strategy's own list, which is the list returned.
        for (Paragraph paragraph : strategy.getParagraphs())
            paragraph.setBody(normalize(paragraph.getBody()));

        return strategy.getParagraphs();
    }

    /**
     * Returns the normalized text of one page; after an IOException it returns whatever was
     * printed before the failure, possibly an empty string.
     */
    public String getPageText(int pageNum) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintWriter printWriter = new PrintWriter(output);
        try {
            if (reader == null)
                reader = new PdfReader(inputStream);
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);

            TextExtractionStrategy strategy;
            String firstPageText = getFirstPagesText(reader);
            if (LangUtil.detectLanguage(firstPageText).equals(Language.Persian)) {
                logger.debug("Farsi");
                strategy = parser.processContent(pageNum, new PersianLocationTextExtractionStrategy());
            } else if (LangUtil.detectLanguage(firstPageText).equals(Language.English)) {
                logger.debug("English");
                strategy = parser.processContent(pageNum, new LocationTextExtractionStrategy());
            } else {
                logger.debug("Unknown");
                strategy = parser.processContent(pageNum, new LocationTextExtractionStrategy());
            }

            printWriter.print(strategy.getResultantText());

        } catch (IOException e) {
            logger.error(e);
        }

        printWriter.flush();
        String str = output.toString();
        logger.debug("Page " + pageNum + " text: " + str.substring(0, Math.min(str.length(), 100)).replaceAll("\\s+", " "));

        return normalize(str);
    }

    /**
     * Removes every U+FFFD replacement character and every U+0640 Arabic tatweel from the text.
     */
    private String normalize(String resultantText) {
        return resultantText.replaceAll("\ufffd|\u0640", "");
    }

    /**
     * Hands the image render events of one page to a MyImageRenderListener built from path.
     */
    public void getPageImages(String path, int pageNum) throws IOException, DocumentException {
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        MyImageRenderListener listener = new MyImageRenderListener(path);
        parser.processContent(pageNum, listener);
    }

    /**
     * Reads the title from page 1 only, since the loop runs once, with a title strategy chosen by
     * the detected language.
     */
    public String extractTitle() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintWriter printWriter = new PrintWriter(output);
        try {
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            TextExtractionStrategy strategy;
            for (int i = 1; i <= 1; i++) {
                String firstPageText = getFirstPagesText(reader);
                if (LangUtil.detectLanguage(firstPageText).equals(Language.Persian)) {
                    logger.debug("Farsi");
                    strategy = parser.processContent(i, new PersianTitleTextExtractionStrategy());
                } else if (LangUtil.detectLanguage(firstPageText).equals(Language.English)) {
                    logger.debug("English");
                    strategy = parser.processContent(i, new TitleTextExtractionStrategy());
                } else {
                    logger.debug("Unknown");
                    strategy = parser.processContent(i, new TitleTextExtractionStrategy());
                }
                printWriter.print(strategy.getResultantText());
            }
        } catch (IOException e) {
            logger.error(e);
        }

        printWriter.flush();
        logger.debug("Title: " + output.toString());
        return normalize(output.toString());
    }

    /**
     * Joins every page's text, each followed by '\n', so a 2-page file gives "p1\np2\n". Each page
     * repeats the language detection over the first pages.
     */
    public String getAllText() {
        String result = "";
        int numOfPages = this.getNumberOfPages();
        for (int i = 1; i <= numOfPages; i++) {
            result += this.getPageText(i) + '\n';
        }
        return normalize(result);
    }

    /**
     * Builds one Page per PDF page holding a single Paragraph with the whole page text, not the
     * split from getPageParagraphs.
     */
    public ArrayList<Page> getAllPages() {
        ArrayList<Page> result = new ArrayList<>();
        int numOfPages = this.getNumberOfPages();
        for (int i = 1; i <= numOfPages; i++) {
            Page page = new Page();
            page.addParagraph(new Paragraph().setBody(this.getPageText(i)));
            result.add(page);
        }
        return result;
    }
}
