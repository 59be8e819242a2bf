/*
 * STAND-IN for the outside servers the app's data names and that can't be had here:
 * the radio stations (a SHOUTcast/Icecast live stream and its SHOUTcast v1 /7.html status page) and
 * the podcast hosts (RSS feeds and the audio files they enclose). It does the real work from the
 * audio files (.mp3 .ogg .wav .m4a .aac .flac) in DIR, for whatever host name a request carries.
 *
 * Run:   java stubs/StandInServer.java PORT DIR
 * App:   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT  (it answers proxy-style absolute-URI
 *        request lines, "GET http://station.example/7.html HTTP/1.1", as well as plain "GET /7.html")
 * Tests: stubs/ is a test source root (pom); StandInServer.start(port, dir) starts it in-process and
 *        returns the bound port (0 = any free port), StandInServer.stop() stops it.
 *
 * Paths:
 *   /stream, / and /;   the live stream: DIR's audio files in name order, looped, paced at the station
 *                       bitrate from the station clock (a listener joins at the song now playing);
 *                       ICY headers icy-name (DIR's name), icy-genre, icy-br, icy-pub, icy-description
 *   /7.html             <html><body>CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE</body></html>:
 *                       CURRENT = open stream connections, STATUS = 1 while DIR has audio files,
 *                       PEAK = most connections at once since start, MAX = 32, UNIQUE = distinct client
 *                       addresses among the open connections, BITRATE = kbit/s of the first file (its MP3
 *                       frame header or WAV header; else 128), SONGTITLE = name without extension of the
 *                       file the station is streaming now
 *   /<file>             download of the file of DIR (Content-Length, a type by extension); 404 when missing
 *   /feed.xml, and any other path ending in .rss or .xml that is no file of DIR: an RSS 2.0 feed with one
 *                       <item> per audio file: <enclosure url="http://<Host of the request>/<file>"
 *                       type="audio/..." length="<bytes>"/>
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    static final int MAX_LISTENERS = 32;
    static final int[] MPEG1_LAYER3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    static final int[] MPEG2_LAYER3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private static HttpServer server;
    private static ExecutorService executor;
    private static File dir;
    private static File[] audioFiles;
    private static long totalBytes;
    private static int bitrate;
    private static long startNanos;
    private static final List<String> listeners = new ArrayList<>();
    private static int peak;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("StandInServer on port " + port + " serving " + audioFiles.length + " audio files of " + dir);
    }

    /** Starts serving DIR on the port (0 = any free one) and returns the bound port. */
    public static synchronized int start(int port, File directory) throws IOException {
        dir = directory;
        audioFiles = directory.listFiles((parent, name) -> contentType(name).startsWith("audio/"));
        if (audioFiles == null) {
            throw new IOException("no directory: " + directory);
        }
        Arrays.sort(audioFiles);
        totalBytes = 0;
        for (File file : audioFiles) {
            totalBytes += file.length();
        }
        bitrate = audioFiles.length > 0 ? bitrate(audioFiles[0]) : 128;
        synchronized (listeners) {
            listeners.clear();
            peak = 0;
        }
        startNanos = System.nanoTime();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StandInServer");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and drops the open stream connections. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path);
            if (path.equals("/7.html")) {
                send(exchange, 200, "text/html", status().getBytes(StandardCharsets.UTF_8));
            } else if ((path.equals("/stream") || path.equals("/") || path.equals("/;")) && audioFiles.length > 0) {
                stream(exchange);
            } else if (file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else if (path.endsWith(".rss") || path.endsWith(".xml")) {
                send(exchange, 200, "application/rss+xml", feed(exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The SHOUTcast v1 status line, computed from the station's state now. */
    static String status() {
        String song = audioFiles.length > 0 ? baseName(audioFiles[fileAt(stationPosition())]) : "";
        int current;
        int unique;
        synchronized (listeners) {
            current = listeners.size();
            unique = new HashSet<>(listeners).size();
        }
        return "<html><body>" + current + "," + (audioFiles.length > 0 ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + ","
                + unique + "," + bitrate + "," + song + "</body></html>";
    }

    private static void stream(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType(audioFiles[0].getName()));
        headers.set("icy-name", dir.getName());
        headers.set("icy-genre", "Various");
        headers.set("icy-br", Integer.toString(bitrate));
        headers.set("icy-pub", "0");
        headers.set("icy-description", audioFiles.length + " files of " + dir.getName());
        exchange.sendResponseHeaders(200, 0);
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (listeners) {
            listeners.add(client);
            peak = Math.max(peak, listeners.size());
        }
        int bytesPerSecond = bitrate * 125;
        byte[] chunk = new byte[Math.max(1, bytesPerSecond / 4)];
        try (OutputStream out = exchange.getResponseBody()) {
            long position = stationPosition();
            while (true) {
                int length = read(position, chunk);
                out.write(chunk, 0, length);
                out.flush();
                position += length;
                long wait = (position - stationPosition()) * 1000 / bytesPerSecond;
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away or the server stops
        } finally {
            synchronized (listeners) {
                listeners.remove(client);
            }
        }
    }

    /** Bytes the station has sent since it started, by its clock. */
    private static long stationPosition() {
        return (System.nanoTime() - startNanos) / 1000000L * bitrate * 125 / 1000;
    }

    private static int fileAt(long position) {
        long offset = position % Math.max(1, totalBytes);
        int index = 0;
        while (index < audioFiles.length - 1 && offset >= audioFiles[index].length()) {
            offset -= audioFiles[index++].length();
        }
        return index;
    }

    /** Reads the looped stream at the position, up to the end of the file there. */
    private static int read(long position, byte[] chunk) throws IOException {
        int index = fileAt(position);
        long offset = position % totalBytes;
        for (int before = 0; before < index; before++) {
            offset -= audioFiles[before].length();
        }
        try (RandomAccessFile file = new RandomAccessFile(audioFiles[index], "r")) {
            file.seek(offset);
            return file.read(chunk, 0, (int) Math.min(chunk.length, file.length() - offset));
        }
    }

    static String feed(String host) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n<title>")
                .append(escape(dir.getName())).append("</title>\n<link>http://").append(escape(host)).append("/</link>\n<description>")
                .append(audioFiles.length).append(" episodes</description>\n");
        for (File file : audioFiles) {
            String url;
            try {
                url = new URI("http", host, "/" + file.getName(), null, null).toASCIIString();
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
            xml.append("<item><title>").append(escape(baseName(file))).append("</title><guid>").append(escape(url))
                    .append("</guid><pubDate>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)))
                    .append("</pubDate><enclosure url=\"").append(escape(url)).append("\" type=\"").append(contentType(file.getName()))
                    .append("\" length=\"").append(file.length()).append("\"/></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    /** kbit/s from the first MPEG layer III frame header, or a WAV header's byte rate; 128 otherwise. */
    static int bitrate(File file) throws IOException {
        byte[] head = new byte[(int) Math.min(file.length(), 65536)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(head);
        }
        if (file.getName().endsWith(".wav") && head.length > 32) {
            return ((head[28] & 0xFF) | (head[29] & 0xFF) << 8 | (head[30] & 0xFF) << 16 | (head[31] & 0xFF) << 24) * 8 / 1000;
        }
        int at = 0;
        if (head.length > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            at = 10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F));
        }
        for (; at + 2 < head.length; at++) {
            if ((head[at] & 0xFF) == 0xFF && (head[at + 1] & 0xE6) == 0xE2) {
                int index = (head[at + 2] & 0xFF) >> 4;
                if (index > 0 && index < 15) {
                    return ((head[at + 1] & 0x18) == 0x18 ? MPEG1_LAYER3 : MPEG2_LAYER3)[index];
                }
            }
        }
        return 128;
    }

    static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "mp3": return "audio/mpeg";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/x-wav";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "flac": return "audio/flac";
            case "xml": case "rss": return "application/rss+xml";
            case "html": return "text/html";
            default: return "application/octet-stream";
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
