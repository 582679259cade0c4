/*
 * Runs FileTextDataExtractorService end to end on files built in a fresh JUnit temporary folder
 * for each test. The formats covered are HTML, plain text, EPUB, XML, RSS, XLSX, DOCX and PNG.
 * Each result is checked by its MIME type, its title and its pages flattened into one string.
 * Further tests cover the JSON file written beside the input, two threads extracting at once, and
 * extraction from a stream whose temporary copy must be removed.
 */
package ir.galnemex.data_analysis.text_extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ir.galnemex.data_analysis.text_extraction.entity.ExtractedObject;
import ir.galnemex.data_analysis.text_extraction.entity.Page;
import ir.galnemex.data_analysis.text_extraction.exception.FileTextDataExtractionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTextDataExtractorServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every test shares the one instance that getInstance returns; the concurrency test depends on
     * that.
     */
    private final FileTextDataExtractorService service = FileTextDataExtractorService.getInstance();

    private File write(String name, String text) throws IOException {
        // newFile fails if the name already exists in the folder. The same name can be reused
        // across tests because each test gets a new folder.
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private ExtractedObject extract(File file) throws Exception {
        // The file's own name, e.g. "notes.txt", is passed as the name from which the tests expect
        // the fallback title.
        return service.extractDataToObject(file, file.getName());
    }

    /**
     * The bodies of each page, one page a line, the paragraphs separated by "|".
     */
    private static String bodies(List<Page> pages) {
        StringBuilder builder = new StringBuilder();
        for (Page page : pages) {
            for (int i = 0; i < page.sizeParaghraphs(); i++) {
                // Paragraphs are joined with "|" and every page ends with "\n". Pages
                // [["a","b"],["c"]] give "a|b\nc\n", and a page with no paragraphs gives just
                // "\n".
                builder.append(i > 0 ? "|" : "").append(page.getParagraphByindex(i).getBody());
            }
            builder.append("\n");
        }
        return builder.toString();
    }

    @Test
    public void htmlGivesBodyTextAndTitle() throws Exception {
        ExtractedObject result = extract(write("page.html",
                "<html><head><title>The Page</title></head><body><h1>Hello</h1><p>HTML <b>world</b></p></body></html>"));
        // The title comes from the head's title element.
        assertEquals("The Page", result.getTitle());
        // The h1 and p texts come back as one paragraph, and the bold element's text is kept in
        // place.
        assertEquals("Hello HTML world\n", bodies(result.getExtractedBody()));
    }

    @Test
    public void plainTextGivesOneParagraphALine() throws Exception {
        ExtractedObject result = extract(write("notes.txt", "first line\nsecond line\nthird line\n"));
        assertTrue(result.getMimeType().startsWith("text/plain"));
        // Each line of the text becomes its own paragraph, all on one page.
        assertEquals("first line|second line|third line\n", bodies(result.getExtractedBody()));
        // The text has no title of its own, so the title is the file name without its extension.
        assertEquals("notes", result.getTitle());
        // An empty file: Tika refuses it, and the call reports it.
        try {
            extract(write("empty.txt", ""));
            fail("an empty file gave a result");
        } catch (FileTextDataExtractionException expected) {
        }
    }

    @Test
    public void epubGivesItsChapterText() throws Exception {
        File epub = folder.newFile("book.epub");
        // A minimal EPUB: the container points to content.opf, which holds the dc:title and a
        // spine with one chapter.
        String[][] entries = {
            {"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Epub Book</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>"},
            {"c1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c1</title></head>"
                    + "<body><h1>Chapter one</h1><p>First paragraph.</p><p>Second paragraph.</p></body></html>"}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // Entries are written in array order, so mimetype comes first.
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        ExtractedObject result = extract(epub);
        // The title is the package's dc:title, not the chapter's head title "c1".
        assertEquals("Epub Book", result.getTitle());
        // The heading and both p elements each become a paragraph, in document order.
        assertEquals("Chapter one|First paragraph.|Second paragraph.\n", bodies(result.getExtractedBody()));
    }

    @Test
    public void xmlAndRssGiveTheTextOfEachElement() throws Exception {
        ExtractedObject xml = extract(write("data.xml", "<?xml version=\"1.0\"?><root><item>One</item><item>Two <b>bold</b></item></root>"));
        assertEquals("application/xml", xml.getMimeType());
        // The nested b element's text becomes a paragraph of its own after "Two", not part of it.
        assertEquals("One|Two|bold\n", bodies(xml.getExtractedBody()));
        ExtractedObject rss = extract(write("feed.rss", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                + "<item><title>News one</title><description>Desc one</description></item></channel></rss>"));
        assertEquals("application/rss+xml", rss.getMimeType());
        // The channel title, the item title and the description each become a paragraph, in
        // document order.
        assertEquals("Feed|News one|Desc one\n", bodies(rss.getExtractedBody()));
    }

    @Test
    public void xlsxGivesAPageASheetAndAParagraphARow() throws Exception {
        File xlsx = folder.newFile("book.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            for (int s = 1; s <= 2; s++) {
                XSSFSheet sheet = workbook.createSheet("Sheet" + s);
                for (int r = 0; r < 3; r++) {
                    // Column A holds text naming the sheet and row; column B holds the row number
                    // as a number.
                    sheet.createRow(r).createCell(0).setCellValue("s" + s + "r" + r);
                    sheet.getRow(r).createCell(1).setCellValue(r);
                }
            }
            workbook.write(out);
        }
        // Each sheet gives one page of three paragraphs, and the numeric cells show as "0", "1"
        // and "2".
        assertEquals("s1r0\t0|s1r1\t1|s1r2\t2\ns2r0\t0|s2r1\t1|s2r2\t2\n", bodies(extract(xlsx).getExtractedBody()));
    }

    @Test
    public void docxGoesThroughTikaXhtmlAndItsTitleIsFiltered() throws Exception {
        File docx = folder.newFile("report.docx");
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            // The core title carries a "Microsoft Word - " prefix, which the assertion below
            // expects to be stripped, leaving "Report".
            document.getProperties().getCoreProperties().setTitle("Microsoft Word - Report");
            XWPFParagraph paragraph = document.createParagraph();
            paragraph.createRun().setText("Sales rose ");
            XWPFRun bold = paragraph.createRun();
            bold.setBold(true);
            bold.setText("sharply");
            // Only the second cell of the one-row table gets text. The empty first cell gives no
            // paragraph in the expected body.
            document.createTable(1, 2).getRow(0).getCell(1).setText("cell B");
            document.write(out);
        }
        ExtractedObject result = extract(docx);
        assertEquals("Report", result.getTitle());
        // The bold run stays in the same paragraph as the plain run before it.
        assertEquals("Sales rose sharply|cell B\n", bodies(result.getExtractedBody()));
    }

    @Test
    public void imageTextComesFromTesseract() throws Exception {
        ExtractedObject result = extract(TestFiles.writePng(folder.newFile("scan.png"), "Hello printed words"));
        assertEquals("image/png", result.getMimeType());
        // The expected body is the text given to TestFiles.writePng, as one page with one
        // paragraph.
        assertEquals("Hello printed words\n", bodies(result.getExtractedBody()));
    }

    @Test
    public void extractDataToFileWritesJsonBesideTheFile() throws Exception {
        File html = write("page.html", "<html><body><p>Saved text</p></body></html>");
        service.extractDataToFile(html, html.getName());
        // The JSON is written to "<name>.json" in the input file's folder, and it holds the body
        // and the file-name title.
        String json = new String(Files.readAllBytes(new File(folder.getRoot(), "page.html.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"body\":\"Saved text\"") && json.contains("\"title\":\"page\""));
        // A file named without a folder is read from, and written to, the working directory.
        File bare = new File("bare.html");
        try {
            Files.copy(html.toPath(), bare.toPath());
            service.extractDataToFile(bare, bare.getName());
            assertTrue(new File("bare.html.json").exists());
        } finally {
            bare.delete();
            new File("bare.html.json").delete();
        }
    }

    @Test
    public void concurrentCallsEachGetTheirOwnFile() throws Exception {
        File html = write("page.html", "<html><body><p>Page text</p></body></html>");
        File text = write("notes.txt", "note text");
        // An assertion failing inside the thread would not fail the test. Its text is stored in a
        // one-element array, which the lambda can write to, and checked after the join.
        String[] failure = {null};
        Thread thread = new Thread(() -> {
            try {
                for (int i = 0; i < 20; i++) {
                    assertEquals("Page text\n", bodies(extract(html).getExtractedBody()));
                }
            } catch (Throwable e) {
                failure[0] = e.toString();
            }
        });
        thread.start();
        for (int i = 0; i < 20; i++) {
            assertEquals("note text\n", bodies(extract(text).getExtractedBody()));
        }
        // join waits for the thread to end and makes its write to failure[0] visible before the
        // check.
        thread.join();
        assertEquals(null, failure[0]);
    }

    @Test
    public void inputStreamIsCopiedAndTitleFallsBackToTheNameUpToItsFirstDot() throws Exception {
        File text = write("report.v2.txt", "streamed text");
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        // Matching temp files already present are counted first, so leftovers from earlier runs do
        // not break the check at the end.
        int copies = tempDir.list((dir, name) -> name.startsWith("report.v2.txt")).length;
        // The null third argument and the stream input are both expected to work, as the
        // assertions below show.
        ExtractedObject result = service.extractDataToObject(new FileInputStream(text), "report.v2.txt", null);
        // The name "report.v2.txt" gives "report", so the title is cut at the first dot, not the
        // last.
        assertEquals("report", result.getTitle());
        assertEquals("streamed text\n", bodies(result.getExtractedBody()));
        // The temp copy is deleted.
        assertEquals(copies, tempDir.list((dir, name) -> name.startsWith("report.v2.txt")).length);
    }
}
