/*
 * Builds a DiskLruImageCache from the app context and uses it at once: an unknown key is absent
 * and the cache folder is set. A stored bitmap is then found, a clear removes it, and a new put on
 * the same instance is found again.
 */
package br.com.privemex.util.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.privemex.util.session.SessionManager;

/** The bitmap disk cache: usable at once after construction, and still usable after a clear. */
@RunWith(RobolectricTestRunner.class)
public class DiskLruImageCacheTest {

    @Test
    public void waitsForItsOpenAndKeepsWorkingAfterAClear() {
        Context context = RuntimeEnvironment.getApplication();
        DiskLruImageCache cache = new DiskLruImageCache(context, new SessionManager(context));
        assertFalse(cache.containsKey("logo"));
        assertNotNull(cache.getCacheFolder());

        // A tiny 4 by 4 ARGB bitmap is enough to exercise writing to the disk cache and looking it
        // up.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.put("logo", bitmap);
        assertTrue(cache.containsKey("logo"));
        // After clearCache the same instance must still accept puts, which the last two steps
        // check.
        cache.clearCache();
        assertFalse(cache.containsKey("logo"));
        cache.put("logo", bitmap);
        assertTrue(cache.containsKey("logo"));
    }
}
