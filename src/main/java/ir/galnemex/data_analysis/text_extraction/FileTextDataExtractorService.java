/*
 * Turns a file into an ExtractedObject holding pages of paragraphs, a MIME type and a title, or
 * writes that object as JSON beside the file. Callers reach one shared instance through
 * getInstance. Each file gets one Tika AutoDetectParser pass that yields XHTML and metadata, and
 * the detected content type then picks a format-specific extractor; some extractors reuse that
 * XHTML and others reopen the file. getStream keeps the only open stream in internalStream and
 * closes the previous one on each call, which is why the File-based extraction is synchronized.
 * The InputStream overload copies its input to a temporary file first. A title still empty at the
 * end falls back to the file name cut at its first dot.
 */
package ir.galnemex.data_analysis.text_extraction;

import ir.galnemex.data_analysis.text_extraction.config.TextExtractorConfiguration;
import ir.galnemex.data_analysis.text_extraction.entity.ExtractedObject;
import ir.galnemex.data_analysis.text_extraction.entity.Page;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;
import ir.galnemex.data_analysis.text_extraction.exception.FileTextDataExtractionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.tika.Tika;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.ToXMLContentHandler;
import org.xml.sax.ContentHandler;

public class FileTextDataExtractorService {

    /**
     * Used only to log a failure to close the stream after extraction.
     */
    Logger logger = Logger.getLogger(FileTextDataExtractorService.class);

    /**
     * Each entry is passed to replaceAll, so it acts as a regular expression: the dot in the
     * second entry matches any character.
     */
    private static String[] filteredTitleExprs = {
            "Microsoft Word -",
            "New Microsoft Office Word Document.docx"
    };

    /**
     * Created on the first getInstance call.
     */
    private static FileTextDataExtractorService singleInstance;

    /**
     * Holds the stream getStream opened last; it is closed by the next getStream call or by the
     * finally block of the File-based extractDataToObject.
     */
    private InputStream internalStream = null;

    private Tika tika;

    /**
     * Private, so instances come only from getInstance.
     */
    private FileTextDataExtractorService() {
        tika = new Tika();
    }

    /**
     * Each call closes the previous stream before opening a new one, so every reread starts at
     * byte zero. A stream handed out earlier becomes closed: in the HTML branch, the text stream
     * is closed when the title stream opens.
     */
    private InputStream getStream(File file) throws IOException {
        if (internalStream != null) {
            internalStream.close();
        }
        internalStream = new FileInputStream(file);
        return internalStream;
    }


    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FileTextDataExtractorService getInstance() {
        if (singleInstance == null) {
            singleInstance = new FileTextDataExtractorService();
        }
        return singleInstance;
    }

    /**
     * The output name comes from file.getName(), not from fileName; for example, report.pdf in
     * outDir /out is written to /out/report.pdf.json. fileName only serves as the title fallback.
     */
    public void extractDataToFile(File file, String fileName, String outDir) throws IOException, FileTextDataExtractionException {
        String json = extractDataToJson(file, fileName);
        PrintWriter writer = new PrintWriter(new File(outDir + "/" + file.getName() + ".json"));
        writer.write(json);
        writer.close();
    }

    /**
     * Writes into the absolute parent directory of the input file.
     */
    public void extractDataToFile(File file, String fileName) throws IOException, FileTextDataExtractionException {
        String outPath = file.getAbsoluteFile().getParent();
        extractDataToFile(file, fileName, outPath);
    }

    /**
     * Passes a null configuration.
     */
    public String extractDataToJson(File file, String fileName) throws IOException, FileTextDataExtractionException {
        return extractDataToObject(file, fileName, null).toJson();
    }

    public ExtractedObject extractDataToObject(File file, String fileName) throws IOException, FileTextDataExtractionException {
        return extractDataToObject(file, fileName, null);
    }

    /**
     * Copies the stream into a temp file named with fileName as prefix, then closes both streams
     * before extracting from that file. The temp file is deleted afterwards.
     */
    public ExtractedObject extractDataToObject(InputStream inputStream, String fileName, TextExtractorConfiguration config) throws IOException, FileTextDataExtractionException {
        // fileName becomes the temp file prefix. File.createTempFile rejects a prefix shorter than
        // three characters with IllegalArgumentException. A null suffix gives ".tmp".
        File tempFile = File.createTempFile(fileName, null);
        try {
            // Both the caller's stream and the output are closed before parsing, so the temp file
            // is complete when it is read.
            try (inputStream; FileOutputStream outStream = new FileOutputStream(tempFile)) {
                IOUtils.copy(inputStream, outStream);
            }
            return extractDataToObject(tempFile, fileName, config);
        } finally {
            // Runs whether extraction returned or threw.
            tempFile.delete();
        }
    }

    /**
     * Any exception is thrown on as a FileTextDataExtractionException. Synchronized, because every
     * call shares internalStream.
     */
    public synchronized ExtractedObject extractDataToObject(File file, String fileName, TextExtractorConfiguration config) throws IOException, FileTextDataExtractionException {
        ExtractedObject extractedObject = new ExtractedObject();
        AutoDetectParser parser = new AutoDetectParser();
        ParseContext context = new ParseContext();
        ContentHandler xhtmlHandler=new ToXMLContentHandler();
        Metadata metadata = new Metadata();
        try {
            // xhtmlHandler keeps the XHTML from this first parse; the image, plain text, EPUB and
            // default branches work from it instead of rereading the file.
            parser.parse(getStream(file), xhtmlHandler, metadata, context);
            // Branches below match by substring in order, and the first match wins. For example,
            // "image/svg+xml" takes the image branch before the xml one, "application/rss+xml"
            // takes the xml/rss branch, and "text/html; charset=UTF-8" takes the HTML branch.
            String mimetype = metadata.get(Metadata.CONTENT_TYPE);
            extractedObject.setMimeType(mimetype);
            String metadataTitle = metadata.get(TikaCoreProperties.TITLE);
            if (metadataTitle != null) {
                // PDF and HTML branches overwrite this title unconditionally, even with null.
                extractedObject.setTitle(filterTitle(metadataTitle));
            }

            if (mimetype.contains("application/pdf")) {

                // Reads a fresh stream rather than the XHTML, and marks the result as using Tika
                // pagination.
                PdfDataExtractor dataExtractor = new PdfDataExtractor(getStream(file));
                extractedObject.setTikaTextPagination(true);
                extractedObject.setExtractedBody(dataExtractor.getAllPages());
                extractedObject.setTitle(dataExtractor.extractTitle());


            } else if (mimetype.contains("text/html")) {

                // The whole body text becomes one paragraph on a single page; the title is read
                // from a second parse.
                ArrayList<Page> pages = new ArrayList<>();
                Page page = new Page();
                Paragraph paragraph = new Paragraph();
                paragraph.setBody(HtmlDataExtractor.getText(getStream(file)));
                page.addParagraph(paragraph);
                pages.add(page);
                extractedObject.setTitle(HtmlDataExtractor.getTitle(getStream(file)));
                extractedObject.setTikaTextPagination(false);
                extractedObject.setExtractedBody(pages);

            } else if( mimetype.contains("image") ) {
            	List<Page> pages = new XHtmlDataExtractor().parse(xhtmlHandler.toString());
            	extractedObject.setExtractedBody(pages);
            }else if(mimetype.contains("text/plain"))
            {
            	// The first paragraph of the first page is replaced by one paragraph per line,
            	// appended after any remaining paragraphs. For example, "a\nb" yields paragraphs
            	// "a" and "b" at the end of the page. An empty page list throws here, which
            	// surfaces as FileTextDataExtractionException.
            	List<Page> pages = new XHtmlDataExtractor().parse(xhtmlHandler.toString());
            	Paragraph paragraph= pages.get(0).getParagraphByindex(0);
            	if (null != paragraph)
            	{
            		pages.get(0).removeParagraphByIndex(0);
            		String lines[]=paragraph.getBody().split("\n");
            		for(String line:lines){
            			pages.get(0).addParagraph(new Paragraph().setBody(line));
            		}
            	}
            	extractedObject.setExtractedBody(pages);
            }
            else if (mimetype.contains("epub") || mimetype.equals("x-ibooks+zip")) {

                EpubDataExtractor extractor = new EpubDataExtractor();
                extractedObject.setExtractedBody(extractor.parse(xhtmlHandler.toString()));

            } else if (mimetype.contains("application/xml") || mimetype.contains("rss")) {
                // The delimiter \A matches only at the start of input, so next() returns the whole
                // stream as one string, decoded with the platform default charset; an empty file
                // gives "".
                InputStream stream = getStream(file);

                Scanner scanner = new Scanner(stream);
                scanner.useDelimiter("\\A");
                String xmlText = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                // This is also internalStream; the second close in finally has no further effect
                // on a FileInputStream.
                stream.close();

                XmlDataExtractor extractor = new XmlDataExtractor();
                extractedObject.setExtractedBody(extractor.parse(xmlText));
            } else if (mimetype.contains("spreadsheetml.sheet")) {

                // Matches the OOXML spreadsheet type and reads the file again as a stream.
                List<Page> pages = new ExcelDataExtractor().parse(getStream(file));
                extractedObject.setExtractedBody(pages);
            }
            else {

                // Any other type, including null-free types not matched above, is parsed from the
                // first-pass XHTML.
                XHtmlDataExtractor extractor = new XHtmlDataExtractor();
                List<Page> pages = extractor.parse(xhtmlHandler.toString());
                extractedObject.setExtractedBody(pages);
            }

            // Takes fileName up to its first dot. "report.v2.pdf" gives "report", while ".profile"
            // gives an empty title because the dot is at position 0.
            if (extractedObject.getTitle() == null || extractedObject.getTitle().length() == 0) {

                int dotPos = fileName.indexOf('.');
                if (dotPos != -1) {

                    extractedObject.setTitle(fileName.substring(0, dotPos));
                } else {

                    extractedObject.setTitle(fileName);
                }
            }
        } catch (Exception e) {
            // IOExceptions from parsing are also wrapped here, so callers see only this exception
            // type for extraction failures.
            throw new FileTextDataExtractionException(e);
        } finally {
            try {
                // Closes whichever stream getStream opened last, if one was opened.
                if (internalStream != null)
                    internalStream.close();
            } catch (IOException e) {
                // A close failure is logged, not thrown, so it never replaces the result or the
                // wrapped exception.
                logger.error("error :", e);
            }
        }

        return extractedObject;
    }

    /**
     * Removes each pattern, then trims; for example, "Microsoft Word - Report.doc" becomes
     * "Report.doc".
     */
    private String filterTitle(String title) {
        for (String expr : filteredTitleExprs) {

            title = title.replaceAll(expr, "");
        }
        return title.trim();
    }
}
