package core.schoox.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Picks a cache directory for downloaded images and can empty it.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        //Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/LazyList");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public void clearCache() {
        // listFiles gives null when the directory is missing or unreadable, and then nothing is
        // deleted. Only direct entries are removed, and a non-empty subfolder remains because
        // delete fails on it.
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }
}
