/*
 * A stand-in for the web OCR service that OcrTextExtractor calls; it is not that service. It
 * serves only the three calls OcrTextExtractor makes, on localhost at the address and paths of
 * config.properties, and hands the OCR to Tesseract (languages fas and eng), with pdftoppm
 * turning a PDF into one image per page. Uses only the JDK; start it from the project's root:
 *
 *     java stubs/WebOcrService.java [path of config.properties]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WebOcrService {

    /**
     * An uploaded file and, once its OCR has run, the text of its pages, or null when it failed.
     */
    private static class Upload {
        final File file;
        volatile boolean done;
        volatile List<String> pages;

        Upload(File file) {
            this.file = file;
        }
    }

    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        try (InputStream input = new FileInputStream(args.length > 0 ? args[0]
                : "src/main/resources/ir/galnemex/data_analysis/text_extraction/config.properties")) {
            config.load(input);
        }
        URI base = URI.create(config.getProperty("WebOcr"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.createContext(base.getPath() + "/" + config.getProperty("uploadPath"), WebOcrService::upload);
        server.createContext(base.getPath() + "/" + config.getProperty("processPath") + "/", WebOcrService::process);
        server.createContext(base.getPath() + "/" + config.getProperty("resultPath") + "/", WebOcrService::result);
        server.start();
        System.out.println("Web OCR stand-in listening at " + base);
    }

    /**
     * Keeps the multipart part "upload" in a temporary file and answers its id.
     */
    private static void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps one character a byte, so the indexes found in the text cut the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"upload\"");
        if (part < 0) {
            answer(exchange, "error", quote("no part named upload"));
            return;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        File file = File.createTempFile("upload", null);
        Files.write(file.toPath(), Arrays.copyOfRange(body, start, end));
        String id = UUID.randomUUID().toString();
        uploads.put(id, new Upload(file));
        answer(exchange, "success", quote(id));
    }

    /**
     * Starts the OCR of an upload: the path ends in its id and the language, "fa" or "eng".
     */
    private static void process(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Upload upload = uploads.get(parts[parts.length - 2]);
        String language = parts[parts.length - 1].equals("fa") ? "fas" : parts[parts.length - 1];
        if (upload == null) {
            answer(exchange, "error", quote("unknown id"));
            return;
        }
        new Thread(() -> {
            upload.pages = ocr(upload.file, language);
            upload.done = true;
        }).start();
        answer(exchange, "success", quote("processing"));
    }

    /**
     * Answers "processing" until the text is ready, then a JSON array with one string a page.
     */
    private static void result(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Upload upload = uploads.get(path.substring(path.lastIndexOf('/') + 1));
        if (upload == null) {
            answer(exchange, "error", quote("unknown id"));
        } else if (!upload.done) {
            answer(exchange, "processing", quote(""));
        } else if (upload.pages == null) {
            answer(exchange, "error", quote("OCR failed"));
        } else {
            List<String> quoted = new ArrayList<>();
            for (String page : upload.pages) {
                quoted.add(quote(page));
            }
            answer(exchange, "success", "[" + String.join(",", quoted) + "]");
        }
    }

    /**
     * The text of each page, or null when a command fails. A PDF is turned into one PNG a page.
     */
    private static List<String> ocr(File file, String language) {
        try {
            List<File> images = new ArrayList<>();
            if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF")) {
                File folder = Files.createTempDirectory("pages").toFile();
                run("pdftoppm", "-r", "300", "-png", file.getPath(), folder.getPath() + "/page");
                File[] pageFiles = folder.listFiles();
                // pdftoppm pads the page numbers to one width, so the names sort in page order.
                Arrays.sort(pageFiles);
                images.addAll(Arrays.asList(pageFiles));
            } else {
                images.add(file);
            }
            List<String> pages = new ArrayList<>();
            for (File image : images) {
                pages.add(run("tesseract", image.getPath(), "stdout", "-l", language));
            }
            return pages;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed");
        }
        return output;
    }

    /**
     * Writes {"message":{"status":status,"message":message}}, where message is already JSON.
     */
    private static void answer(HttpExchange exchange, String status, String message) throws IOException {
        byte[] json = ("{\"message\":{\"status\":" + quote(status) + ",\"message\":" + message + "}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(json);
        }
    }

    private static String quote(String text) {
        StringBuilder builder = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < ' ') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.append('"').toString();
    }
}
