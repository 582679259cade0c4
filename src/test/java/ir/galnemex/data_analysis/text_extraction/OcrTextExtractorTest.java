/*
 * Tests OcrTextExtractor against a web OCR service that this class runs as a separate Java process
 * from stubs/WebOcrService.java. The process is started once before the tests and destroyed after
 * them. An image gives back a single page holding its printed text, while the same file passed as
 * text/plain gives null.
 */
package ir.galnemex.data_analysis.text_extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the stand-in for the web OCR service in stubs/, which this test starts.
 */
public class OcrTextExtractorTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        // The java binary of the running JVM launches the .java source file directly. inheritIO
        // sends the process's output to the test's console.
        service = new ProcessBuilder(java, "stubs/WebOcrService.java").inheritIO().start();
        // Port 8080 is polled up to 60 times, 500 ms apart, so for about 30 seconds. The first
        // successful connection returns, and if every try fails the setup fails.
        for (int tries = 0; tries < 60; tries++) {
            try (Socket socket = new Socket("localhost", 8080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException("the web OCR stand-in did not start");
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    private static InputStreamFactory open(File file) {
        // Each call opens a fresh stream on the file. A missing file surfaces as an
        // UncheckedIOException.
        return () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    @Test
    public void imageTextComesBackAPage() throws Exception {
        File png = TestFiles.writePng(folder.newFile("words.png"), "Hello printed words");
        List<String> pages = OcrTextExtractor.getInstance().extractText(open(png), "words.png", "english", "image/png");
        assertEquals(1, pages.size());
        assertTrue(pages.get(0), pages.get(0).contains("Hello printed words"));
        // The bytes are the same PNG, but the text name and MIME type give null, so the type
        // passed in decides whether OCR runs.
        assertEquals(null, OcrTextExtractor.getInstance().extractText(open(png), "words.txt", "english", "text/plain"));
    }
}
