/*
 * Loads bitmaps by URL through three layers: an LRU memory cache sized to one eighth of the heap
 * limit, the ImageFileCache folder, and a download on a two-thread pool. The cache key is the URL
 * with every non-word character removed. A downloaded bitmap goes first to the callback on the
 * caller's thread, then to disk and memory. displayImage wraps this for an ImageView, showing a
 * cached image at once or the placeholder until the callback arrives.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    // Image cache
    private android.support.v4.util.LruCache<String, Bitmap> memoryCache;
    private ImageFileCache diskCache;

    private Context context;
    private ExecutorService executor = null;
    /**
     * A second loader, created lazily by displayImage and used for its lookups. Its memory cache
     * is separate from this instance's memoryCache.
     */
    ImageLoader loader;

    public ImageLoader(Context context) {
        if (null != context) {
            this.context = context;

            // Set up image cache only when we have access to a context
            // Init memory cache
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
            // The limit is in bytes, matching sizeOf; for example, a 256 MB heap limit gives a 32
            // MB cache.
            final int cacheSize = maxMemory / 8;

            memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize) {

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmapSize(key, bitmap);
                }
            };

            // Init disk cache
            diskCache = new ImageFileCache(this.context);
        }
    }

    protected int bitmapSize(String key, Bitmap bitmap) {
        // Row bytes times height; for example, a 100x50 ARGB_8888 bitmap counts as 400 * 50 =
        // 20000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }


    public void displayImage(final String url, final ImageView imageView, Drawable drawable) {

        // Null, empty, or the bare base URL leaves the ImageView unchanged.
        if (null != url && !url.equals("") && !url.equals(ApiUrls.baseUrl())) {
            if (null == loader)
                loader = new ImageLoader(context);
            final String cacheKey = url.replaceAll("[^\\w]", "");
            Bitmap bitmap = loader.getCachedBitmap(cacheKey);
            if (null != bitmap) {
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = loader.loadImage(url, new ImageLoader.ImageCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String url) {
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

                // loadImage returns null whenever it starts a download, so the placeholder shows
                // until onBitmapLoaded sets the real image.
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }

    public ExecutorService getExecutor() {
        if (null == executor) {
            // Double-checked creation of the pool. The lock is the ExecutorService class object,
            // which is shared by all instances.
            synchronized (ExecutorService.class) {
                if (null == executor) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    /**
     * 将图片放入内存缓存
     *
     * @param key
     * @param value
     */
    public void putBitmap(final String key, final Bitmap value) {
        // Never replaces an existing entry, and never stores a null bitmap from a failed download.
        if (getMemoryBitmap(key) == null && value != null) {
            memoryCache.put(key, value);
        }
    }

    public Bitmap getMemoryBitmap(final String key) {
        return memoryCache.get(key);
    }

    /**
     * 图片一loadImageUrl为key
     *
     * @param imageUrl
     * @param imageCallback
     * @return
     */
    public Bitmap loadImage(final String imageUrl,
                            final ImageCallback imageCallback) {

        final String cacheKey = imageUrl.replaceAll("[^\\w]", "");
        Bitmap bitmap = getCachedBitmap(cacheKey);
        // if we don't have that bitmap
        if (null == bitmap) {
            // Created on the thread that calls loadImage, which therefore needs a Looper; the
            // callback runs on that thread.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    imageCallback.onBitmapLoaded((Bitmap) msg.obj, imageUrl);
                }
            };

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = downloadBitmap(imageUrl);

                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    // The callback receives the bitmap before it is cached, or null when the
                    // download failed.
                    handler.sendMessage(msg);
                    diskCache.saveBitmap(cacheKey, bitmap);
                    putBitmap(cacheKey, bitmap);
                }
            };
            getExecutor().execute(run);
            bitmap = null;
        }
        return bitmap;
    }

    public Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = null;

        if (null != getMemoryBitmap(key)) {
            bitmap = getMemoryBitmap(key);
        } else if (diskCache.hasBitmap(key)) {
            long filesize = diskCache.getBitmapSize(key);
            // 尝试再次下载
            if (0 != filesize) {
                bitmap = diskCache.loadBitmap(key);
                putBitmap(key, bitmap);
            } else {
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * 图片下载
     *
     * @param mediaUrl
     * @return
     */
    private Bitmap downloadBitmap(String mediaUrl) {
        Bitmap bitmap = null;

        // download bitmap
        if (null != mediaUrl && !mediaUrl.trim().equals("")) {
            bitmap = HttpClientUtil.downloadBitmap(mediaUrl);

        }
        if (bitmap == null) {
            Log.v(TAG, "getBitmapFormUrl Exception :: " + mediaUrl);
        }

        return bitmap;
    }

    public interface ImageCallback {
        public void onBitmapLoaded(Bitmap bitmap, String imageUrl);
    }
}
