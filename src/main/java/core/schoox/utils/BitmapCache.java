package core.schoox.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {

    /**
     * Access-ordered LinkedHashMap with synchronized access, so iteration yields the least
     * recently used bitmap first.
     */
    private Map<String, Bitmap> bitmapCache =
            Collections.synchronizedMap(
                    new LinkedHashMap<String, Bitmap>(10, 1.5f, true)); // access order: least recently used first
    private long currentSize = 0;
    private long maxSize = 1000000; // 1 MB default size

    /**
     * The 1 MB default is replaced at once with a quarter of the maximum heap, e.g. 64 MB on a 256
     * MB heap.
     */
    public BitmapCache() {
        //use 25% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setMaxSize(long length) {
        this.maxSize = length;
    }

}
