// Stand-in for the guide's web backend: HTTP server, request parsing and static files.
package guideserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers the app's calls (see GuideApi, AccountApi, DeliveryApi, JobsApi, SocialApi) from the state in
 * Data. GET query params, urlencoded and multipart bodies are all read into one param map; the
 * token comes in the "Authorization" header.
 */
public class GuideServer {

    private final HttpServer server;
    private final ExecutorService executor;
    final Data data;
    /** For tests: a path answered with this 200 body (e.g. "" or a page that is not JSON). */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    private volatile CountDownLatch held = new CountDownLatch(0);

    private GuideServer(HttpServer server, ExecutorService executor, Data data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    public static GuideServer start(int port) {
        try {
            Data data = Data.load();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            final GuideServer guide = new GuideServer(http, executor, data);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    guide.handle(exchange);
                }
            });
            http.setExecutor(executor);
            http.start();
            return guide;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the guide server", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** For tests: requests wait, as on a slow network, until release. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        GuideServer guide = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Guide server at " + guide.baseUrl());
        Thread.currentThread().join();
    }

    // ---- dispatch ----------------------------------------------------------------------------

    /** A refused request: its status and a {success:false, dialog} body. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String dialog) {
            super(dialog);
            this.status = status;
        }
    }

    /** A non-JSON answer. */
    static class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String text) {
            return new Raw(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String type;
        byte[] body;
        try {
            Req req = Req.read(exchange, baseUrl());
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Object out;
            synchronized (data) {
                out = route(req);
            }
            if (out == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("not found: " + req.path).getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof Raw) {
                status = ((Raw) out).status;
                type = ((Raw) out).type;
                body = ((Raw) out).body;
            } else {
                status = 200;
                type = "application/json; charset=utf-8";
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            type = "application/json; charset=utf-8";
            body = Data.result(false, f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private Object route(Req req) {
        if (replies.containsKey(req.path)) {
            return new Raw(200, "application/json; charset=utf-8", replies.get(req.path).getBytes(StandardCharsets.UTF_8));
        }
        if (req.path.startsWith("/files/") || req.path.startsWith("/resources/")) {
            return file(req.path);
        }
        Object out = GuideApi.route(data, req);
        if (out == null) {
            out = AccountApi.route(data, req);
        }
        if (out == null) {
            out = DeliveryApi.route(data, req);
        }
        if (out == null) {
            out = JobsApi.route(data, req);
        }
        if (out == null) {
            out = SocialApi.route(data, req);
        }
        return out instanceof JsonElement || out instanceof Raw ? out : null;
    }

    // ---- files -------------------------------------------------------------------------------

    /**
     * Uploaded files are served back as stored. Otherwise user photos exist only for users with
     * the photo flag, CV PDFs only for CVs with the cv flag, and any other image path gets a
     * solid-colour placeholder PNG.
     */
    private Raw file(String path) {
        byte[] stored = data.files.get(path);
        if (stored != null) {
            return new Raw(200, path.endsWith(".pdf") ? "application/pdf" : "image/png", stored);
        }
        if (path.startsWith("/files/usuario/")) {
            String id = path.substring("/files/usuario/".length()).replace(".png", "");
            if (!id.matches("\\d+") || !data.hasPhoto(Long.parseLong(id))) {
                return new Raw(404, "text/plain", new byte[0]);
            }
        } else if (path.startsWith("/files/curriculo/")) {
            String id = path.substring("/files/curriculo/".length()).replace(".pdf", "");
            if (id.matches("\\d+") && Data.bool(data.find("cvs", Long.parseLong(id)), "cv")) {
                return new Raw(200, "application/pdf", pdf("Curriculo " + id));
            }
            return new Raw(404, "text/plain", new byte[0]);
        } else if (!path.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return new Raw(404, "text/plain", new byte[0]);
        }
        return new Raw(200, "image/png", png(path.hashCode()));
    }

    /** A 32x32 PNG of one colour, written by hand (no AWT needed). */
    static byte[] png(int seed) {
        int size = 32;
        int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
        byte[] raw = new byte[size * (1 + size * 3)];
        int k = 0;
        for (int y = 0; y < size; y++) {
            raw[k++] = 0;
            for (int x = 0; x < size; x++) {
                raw[k++] = (byte) r;
                raw[k++] = (byte) g;
                raw[k++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }

    /** A one-page PDF with a line of text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- requests ----------------------------------------------------------------------------

    /** One request: method, path, params (query and body alike), uploaded file parts, token. */
    static class Req {
        String method;
        String path;
        String auth;
        /** "http://host:port" the request came to */
        String base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        boolean post() {
            return "POST".equals(method);
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        long l(String name) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        static Req read(HttpExchange ex, String fallbackBase) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getPath();
            if (r.path.length() > 1 && r.path.endsWith("/")) {
                r.path = r.path.substring(0, r.path.length() - 1);
            }
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = host == null || host.isEmpty() ? fallbackBase : "http://" + host;
            form(r.params, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(r, body, type);
            } else if (body.length > 0) {
                form(r.params, new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        static void form(Map<String, String> into, String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Text parts go to params, parts with a filename to files. */
        static void multipart(Req r, byte[] body, String type) {
            String boundary = null;
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.startsWith("boundary=")) {
                    boundary = piece.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = attribute(headers, "name");
                if (name != null) {
                    if (attribute(headers, "filename") != null) {
                        r.files.put(name, content);
                    } else {
                        r.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) {
                    continue;
                }
                for (String piece : line.split(";")) {
                    piece = piece.trim();
                    if (piece.startsWith(key + "=")) {
                        return piece.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
