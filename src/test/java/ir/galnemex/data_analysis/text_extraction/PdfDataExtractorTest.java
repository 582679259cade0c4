/*
 * Builds PDFs with iText's direct content, drawing each line of text at a chosen height in an
 * embedded DejaVu Sans font, then checks what extraction gives back. For English, the body is one
 * entry per PDF page and the title is the largest-font line. Persian drawn in reversed character
 * order comes back in reading order. Paragraphs are split by a line-spacing threshold, and page
 * images are written to a folder.
 */
package ir.galnemex.data_analysis.text_extraction;

import static org.junit.Assert.assertEquals;

import ir.galnemex.data_analysis.text_extraction.entity.ExtractedObject;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfDataExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A PDF whose pages hold lines of text, each line given as its font size, its height on the
     * page and its text, drawn in DejaVu Sans as it is given. A page may also hold an image.
     */
    private File writePdf(String name, Object[][][] pages, File image) throws Exception {
        File file = folder.newFile(name);
        // IDENTITY_H with the font embedded lets any glyph the font has, Persian included, be
        // drawn. The font is read from this system path, so it must be installed there.
        BaseFont font = BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        PdfContentByte content = writer.getDirectContent();
        for (Object[][] lines : pages) {
            document.newPage();
            for (Object[] line : lines) {
                content.beginText();
                content.setFontAndSize(font, (Integer) line[0]);
                // Every line starts 72 points from the left edge. Its height is measured from the
                // bottom of the page, so 720 lies above 690.
                content.setTextMatrix(72, (Integer) line[1]);
                content.showText((String) line[2]);
                content.endText();
            }
            if (image != null) {
                Image picture = Image.getInstance(image.getPath());
                // The image sits at height 300, below every text line the tests draw.
                picture.setAbsolutePosition(72, 300);
                document.add(picture);
            }
        }
        document.close();
        return file;
    }

    private static String reverse(String text) {
        // Reversing the characters stores the Persian in visual order, the way many PDFs hold it.
        // The extractor must turn it back.
        return new StringBuilder(text).reverse().toString();
    }

    @Test
    public void englishPdfGivesAPageAPageAndTheTitleInTheLargestFont() throws Exception {
        File pdf = writePdf("english.pdf", new Object[][][] {
                {{24, 720, "Annual Report"}, {12, 690, "First page text"}},
                {{12, 720, "Second page text"}}}, null);
        ExtractedObject result = FileTextDataExtractorService.getInstance().extractDataToObject(pdf, pdf.getName());
        assertEquals("application/pdf", result.getMimeType());
        // The 24-point line is larger than the 12-point one, so it gives the title.
        assertEquals("Annual Report", result.getTitle());
        // Two PDF pages give two pages of body, and each page's text ends with "\n".
        assertEquals(2, result.getExtractedBody().size());
        assertEquals("Annual Report\nFirst page text\n", result.getExtractedBody().get(0).toString());
        assertEquals("Second page text\n", result.getExtractedBody().get(1).toString());
    }

    @Test
    public void persianPdfInVisualOrderComesOutInReadingOrder() throws Exception {
        File pdf = writePdf("persian.pdf", new Object[][][] {
                {{24, 720, reverse("زبان فارسی")}, {12, 700, "English"}, {12, 690, reverse("این یک متن فارسی است")}}}, null);
        ExtractedObject result = FileTextDataExtractorService.getInstance().extractDataToObject(pdf, pdf.getName());
        // The title is drawn reversed but comes back in reading order.
        assertEquals("زبان فارسی", result.getTitle());
        // The English word keeps its own line, and the line after it stays.
        assertEquals("زبان فارسی\nEnglish\nاین یک متن فارسی است\n", result.getExtractedBody().get(0).toString());
    }

    @Test
    public void pageParagraphsAreSplitByLineSpacing() throws Exception {
        File pdf = writePdf("blocks.pdf", new Object[][][] {{
                {12, 720, "First block line one"}, {12, 706, "First block line two"},
                {12, 670, "Second block line one"}, {12, 656, "Second block line two"}}}, null);
        PdfDataExtractor extractor = new PdfDataExtractor(new FileInputStream(pdf));
        // Page 1 is the only page, so pages count from one. With a threshold of 2, the wider gap
        // between the blocks splits the page into two paragraphs.
        List<Paragraph> paragraphs = extractor.getPageParagraphs(1, 2);
        assertEquals("[First block line one\nFirst block line two, Second block line one\nSecond block line two]", paragraphs.toString());
        // With a threshold of 100, the 36-point gap no longer splits the page, so all four lines
        // make one paragraph.
        assertEquals(1, extractor.getPageParagraphs(1, 100).size());
    }

    @Test
    public void pageImagesAreWrittenUnderThePath() throws Exception {
        File image = TestFiles.writePng(folder.newFile("picture.png"), "Picture");
        File pdf = writePdf("image.pdf", new Object[][][] {{{12, 720, "A page with a picture"}}}, image);
        File out = folder.newFolder("images");
        new PdfDataExtractor(new FileInputStream(pdf)).getPageImages(out.getPath(), 1);
        // The page holds one image, so exactly one file is written.
        assertEquals(1, out.listFiles().length);
    }
}
