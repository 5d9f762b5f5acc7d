/*
 * Resolves a content Uri to a file path by asking the content resolver for the MediaStore DATA
 * column of the first row. When the query throws, finds no row or yields null, the Uri's own path
 * is used instead, and that may itself be null.
 */
package br.com.privemex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PathFromURI {

    // The MediaStore DATA column of the Uri, or else the Uri's own path.
    public static String getPath(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed on every path, including after an exception.
                cursor.close();
            }
        }
        if (path == null) {
            path = uri.getPath();
        }
        return path;
    }
}
