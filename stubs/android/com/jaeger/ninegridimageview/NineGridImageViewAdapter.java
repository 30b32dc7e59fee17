// Stand-in for the NineGridImageView library's NineGridImageViewAdapter, written from this app's
// calls: the app overrides onDisplayImage, generateImageView and onItemImageClick (all protected).
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    protected void onItemImageClick(Context context, int index, List<T> list) {
    }
}
