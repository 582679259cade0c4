/*
 * Provides static helpers that parse HTML with jsoup as UTF-8, from a file or a stream, and return
 * the body text or the document title. Each public method parses its input anew, so getting both
 * text and title costs two parses.
 */
package ir.galnemex.data_analysis.text_extraction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlDataExtractor {

    /**
     * Prints the body text of a fixed local file.
     */
    public static void main(String[] args) throws IOException {
        File file = new File("/home/user/Desktop/Test/Sublime Text: The text editor you'll fall in love with.html");
        System.out.println(getText(file));
    }

    public static String getText(File html) throws IOException {
        Document doc = Jsoup.parse(html, "UTF-8");
        return getText(doc);
    }

    public static String getText(InputStream inputStream) throws IOException {
        // An empty base URI leaves relative links unresolved, which does not affect extracted
        // text.
        Document doc = Jsoup.parse(inputStream, "UTF-8", "");
        return getText(doc);
    }

    private static String getText(Document doc) {
        // Text of every body element, joined with spaces.
        return doc.getElementsByTag("body").text();
    }

    public static String getTitle(File html) throws IOException {
        Document doc = Jsoup.parse(html, "UTF-8");
        return getTitle(doc);
    }


    public static String getTitle(InputStream inputStream) throws IOException {
        Document doc = Jsoup.parse(inputStream, "UTF-8", "");
        return getTitle(doc);
    }

    private static String getTitle(Document doc) {
        return doc.title();
    }
}
