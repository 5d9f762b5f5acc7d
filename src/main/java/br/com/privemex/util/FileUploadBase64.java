package br.com.privemex.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class FileUploadBase64 {

    /**
     * Posts the params form-urlencoded with the Authorization header. When filePath is given, the
     * file goes Base64-encoded in the extra param "logo" (the callers send "checklogo" with it).
     * Returns the body of an HTTP 200 reply, or "" otherwise.
     */
    public static String upload(String url, String filePath, String authToken, HashMap<String, String> params) {
        HashMap<String, String> body = new HashMap<>(params);
        if (filePath != null && !filePath.isEmpty()) {
            try {
                File file = new File(filePath);
                byte[] bytes = new byte[(int) file.length()];
                InputStream is = new FileInputStream(file);
                int read = 0;
                while (read < bytes.length) {
                    int n = is.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                is.close();
                body.put("logo", Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return ConnectHttpURL.postRequest(null, url, body, authToken);
    }
}
