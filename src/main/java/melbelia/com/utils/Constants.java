package melbelia.com.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constants {

    /**
     * List and banner pictures: cached in memory and on disk, decoded in RGB_565 to save memory.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Large pictures (launch advert, share grid, video thumbnails): cached the same way, full
     * colour.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS_02 = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}
