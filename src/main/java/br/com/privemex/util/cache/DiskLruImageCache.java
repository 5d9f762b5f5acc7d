package br.com.privemex.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import br.com.privemex.util.Utils;
import br.com.privemex.util.session.SessionManager;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of bitmaps backed by DiskLruCache, holding one value per key. Every method holds
 * mDiskCacheLock, and all but put wait until the background open has finished.
 */
public class DiskLruImageCache {

 	private DiskLruCache mDiskCache;
 	private final Object mDiskCacheLock = new Object();
    /**
     * Stays true until the init task ends, whether or not the cache opened.
     */
    private boolean mDiskCacheStarting = true;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    /**
     * PNG is lossless, so this quality has no effect while the format is PNG.
     */
    private int mCompressQuality = 70;
    /**
     * DiskLruCache discards stored entries when this version changes.
     */
    private int APP_VERSION = 1;
    /**
     * One value per entry, which is why reads and writes use index 0.
     */
    private int VALUE_COUNT = 1;
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private int DISK_CACHE_SIZE = 1024 * 1024 * 10; //Bytes = 10MB
    private String DISK_CACHE_SUBDIR;


	//Creates a unique subdirectory of the designated app cache directory. Tries to use external but if not mounted, falls back on internal storage
    public DiskLruImageCache(Context context, SessionManager session) {
        // The subdirectory is named after the session's database value.
        DISK_CACHE_SUBDIR = session.getDatabase();
        final File diskCacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdir();
        }
        // Initialize cache on background thread
        new InitDiskCacheTask().execute(diskCacheDir);
    }

	//Initialize the cache
	class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
		@Override
		protected Void doInBackground(File... params) {
			synchronized(mDiskCacheLock) {
				File cacheDir = params[0];
				try {
					// With 10 MB or less of usable space the cache is never opened. mDiskCache
					// then stays null, get returns null and put does nothing.
					if(cacheDir.getUsableSpace() > DISK_CACHE_SIZE) {
						mDiskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Set even after a failure so threads waiting in get are released.
				mDiskCacheStarting = false;
				mDiskCacheLock.notifyAll(); //Finished initialization
			}
			return null;
		}
	}

    // Waits, holding mDiskCacheLock, until the init task has ended. This loops because wait can
    // return spuriously. An interrupt is swallowed and waiting continues.
    private void waitForInit() {
        while (mDiskCacheStarting) {
            try {
                mDiskCacheLock.wait();
            } catch (InterruptedException e) {}
        }
    }

    //Retrieves the Bitmap stored in the cache associated with the specified key. If no value found returns null
    public Bitmap get(String key) {
        synchronized (mDiskCacheLock) {
            waitForInit();
            Bitmap bitmap = null;
            DiskLruCache.Snapshot snapshot = null;
            try {
                if (mDiskCache == null) {
                    return null;
                }
                snapshot = mDiskCache.get(key);
                if (snapshot == null) {
                    return null;
                }
                final InputStream in = snapshot.getInputStream(0);
                if (in != null) {
                    final BufferedInputStream buffIn = new BufferedInputStream(in, 8 * 1024);
                    // decodeStream gives null for undecodable data, so a present key can still
                    // yield null.
                    bitmap = BitmapFactory.decodeStream(buffIn);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
            return bitmap;
        }
    }

    //Adds a Bitmap to the cache, using the specified key.
	public void put(String key, Bitmap bitmap) {
		synchronized (mDiskCacheLock) {
			DiskLruCache.Editor editor = null;
			try {
				// Does not wait for initialization, so a put made before the cache opens is
				// dropped.
				if (mDiskCache == null) {
					return;
				}
				editor = mDiskCache.edit(key);
				// edit returns null while another edit of this key is open, and the bitmap is then
				// not stored.
				if (editor == null) {
					return;
				}

				if (writeBitmapToFile(bitmap, editor)) {
					mDiskCache.flush();
					editor.commit();
				} else {
					// Abort discards the partial write, so the key keeps any earlier value.
					editor.abort();
				}
			} catch (IOException e) {
				try {
					if (editor != null) {
						editor.abort();
					}
				} catch (IOException ignored) {}
			}
		}
	}

    //Method to write a Bitmap to a file. Returns true if Bitmap successfully written
    private boolean writeBitmapToFile( Bitmap bitmap, DiskLruCache.Editor editor ) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                // Closing flushes the 8 KB buffer, and this happens before put commits.
                out.close();
            }
        }
    }

    //Get a usable cache directory (external if available, internal otherwise).
	private File getDiskCacheDir(Context context, String uniqueName) {

		final String cachePath;
		// Uses the external directory when storage is non-removable, even if it is not reported as
		// mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Utils.isExternalStorageRemovable()) {
			cachePath = Utils.getExternalCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	//Check if DiskCache contains a specified key
	public boolean containsKey(String key) {
		synchronized (mDiskCacheLock) {
			// A cache that never opened contains nothing.
			waitForInit();
			if (mDiskCache == null) {
				return false;
			}
			boolean contained = false;
			DiskLruCache.Snapshot snapshot = null;
			try {
				snapshot = mDiskCache.get(key);
				contained = snapshot != null;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(snapshot != null) {
					snapshot.close();
				}
			}

			return contained;
		}
	}

    //Clear the cache. Only use if needed
    public void clearCache() {
        synchronized (mDiskCacheLock) {
            waitForInit();
            if (mDiskCache == null) {
                return;
            }
            try {
                // Closes the cache and deletes its files, then opens an empty cache in the same
                // folder so later get and put keep working.
                File cacheDir = mDiskCache.getDirectory();
                mDiskCache.delete();
                mDiskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);
            } catch (IOException e) {
                mDiskCache = null;
                e.printStackTrace();
            }
        }
    }

    //Get the cache folder location on the disk, or null when the cache could not be opened
    public File getCacheFolder() {
        synchronized (mDiskCacheLock) {
            waitForInit();
            return mDiskCache == null ? null : mDiskCache.getDirectory();
        }
    }
}
