/*
 * Loads network images into ImageViews. A cache hit is shown at once; otherwise a placeholder is
 * set and a pool thread downloads and decodes the image. The main thread then shows it only if it
 * is still that view's latest request. The cache, request map and executor are static, so every
 * ImageLoader instance shares them; only the placeholder belongs to one instance.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络图片加载: 在后台线程下载并解码, 完成后在主线程显示到ImageView上, 加载中显示占位图。
 * 图片按url缓存在内存中。移动网络下且未开启"显示高质量图片"时, 图片按1/2的尺寸解码。
 */
public class ImageLoader {

    /** 内存中最多缓存的图片数 */
    private static final int CACHE_SIZE = 40;

    /**
     * LruCache's default size counts entries, so this holds 40 bitmaps whatever their pixel size.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);

    /** 每个ImageView最后一次请求的url, 列表中复用的ImageView只显示最后请求的图片 */
    private static final Map<ImageView, String> requests = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    /** 最多3个线程同时下载, 空闲60秒后线程结束 */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    static {
        // Core and maximum are both 3 with an unbounded queue, so extra jobs wait; this line lets
        // even the three core threads exit when idle.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 占位图, 0表示没有 */
    private int placeholder;

    public void setPlaceholder(int resId) {
        this.placeholder = resId;
    }

    public void displayImage(final String url, final ImageView imageView) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            // Dropping the pending entry keeps a slower download for an earlier url from replacing
            // this cached image.
            requests.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        requests.put(imageView, url);
        // Sampling is decided when the request is made, not when the download runs.
        final boolean fullSize = AppConfig.isWifi || AppConfig.SHOW_HI_Q_IMG;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                final Bitmap loaded = download(url, fullSize);
                // On a failed download nothing is posted, and the view keeps what it already
                // shows.
                if (loaded == null) {
                    return;
                }
                // Cached even if the view has since moved on, so a later request for this url is a
                // cache hit.
                cache.put(url, loaded);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (url.equals(requests.get(imageView))) {
                            requests.remove(imageView);
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url, boolean fullSize) {
        InputStream in = HttpHelper.getStream(url, null);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves width and height, so an 800x600 image decodes to 400x300,
            // a quarter of the pixels.
            options.inSampleSize = fullSize ? 1 : 2;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
