/*
 * Builds and sends a multipart/form-data POST by hand on HttpURLConnection. Every text param
 * becomes a text/plain part, every file a part carrying its filename and guessed type, and a
 * closing boundary ends the body. The reply goes through ConnectHttpURL.read, so a non-200 status
 * yields "", and any exception is printed and also yields "".
 */
package br.com.privemex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MultipartUtility {

    private static final String LINE = "\r\n";

    /**
     * Posts the params as text parts and the files as file parts of a multipart/form-data body,
     * with the Authorization header. Returns the body of an HTTP 200 reply, or "" otherwise.
     */
    public static String upload(String url, HashMap<String, String> params, HashMap<String, File> files, String authToken) {
        // Boundary built from the clock; the server splits the body on it, so it must not occur
        // inside any part's content.
        String boundary = "----" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authToken);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream os = conn.getOutputStream();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text part is the boundary line, a Content-Disposition with the key as name,
                // the content type, a blank line, the value and a CRLF; a null value is sent as
                // empty.
                String part = "--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE
                        + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE
                        + (entry.getValue() == null ? "" : entry.getValue()) + LINE;
                os.write(part.getBytes("UTF-8"));
            }

            // File parts follow all the text parts, in the map's iteration order.
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Guessed from the file name's extension; an unknown extension falls back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                String head = "--" + boundary + LINE
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE
                        + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE + LINE;
                os.write(head.getBytes("UTF-8"));
                // The file is copied in 8 KB chunks, so a large file is never held in memory
                // whole.
                InputStream is = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
                is.close();
                // The CRLF after the file bytes ends the part before the next boundary line.
                os.write(LINE.getBytes("UTF-8"));
            }

            // The boundary followed by "--" marks the end of the multipart body.
            os.write(("--" + boundary + "--" + LINE).getBytes("UTF-8"));
            os.close();
            // The status is read only after the whole body is written and the stream closed.
            return ConnectHttpURL.read(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
