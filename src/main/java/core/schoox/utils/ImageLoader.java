package core.schoox.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.schoox.DrawableIds;

/**
 * Loads an image from a URL into an ImageView through Picasso, and uses a default thumbnail URL
 * when none is given. Both constructors create a file cache and a five-thread pool; they differ in
 * the placeholder resource and in how the cache flag is set.
 */
public class ImageLoader {

    BitmapCache viewHelper = new BitmapCache();
    FileCache fileCache;
    ExecutorService executor; //thread pool
    /**
     * Weak keys let an ImageView be garbage-collected while it is still listed, and the wrapper
     * synchronizes every access.
     */
    private Map<ImageView, String> pendingViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the loader, so
     * construction needs a thread with a Looper, such as the main thread.
     */
    Handler mainHandler = new Handler();
    private boolean disabled = false;
    boolean cacheEnabled;
    int placeholderRes;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
        cacheEnabled = true;
        placeholderRes = DrawableIds.imagePlaceholder;
    }

    /**
     * The white background shows behind the view while Picasso loads the image asynchronously.
     */
    public void displayImage(String finalUrl, final ImageView view) {
        view.setBackgroundColor(Color.WHITE);
        if (finalUrl == null || finalUrl.isEmpty()) {
            finalUrl = "https://cdn.example/theme/default/assets/general/images/no_image_thumbnail.jpg";
        }
        Picasso.get()
                .load(finalUrl).into(view);
    }

    public ImageLoader(Context context, boolean cacheEnabled) {
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
        placeholderRes = DrawableIds.thumbnailPlaceholder;
        this.cacheEnabled = cacheEnabled;
    }
}
