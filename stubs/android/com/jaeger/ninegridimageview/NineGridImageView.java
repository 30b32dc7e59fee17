// Stand-in for the NineGridImageView library's NineGridImageView, written from this app's calls:
// a ViewGroup from layout XML; setAdapter and setImagesData(List<T>) show one ImageView per item
// (up to nine) in a grid, one big cell for a single item, else three columns; taps go to the adapter.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library takes the gap, maximum count and single-image size from XML attributes; this stub
 * ignores attrs and fixes them at 4 dp, nine items and two thirds of the content width.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX = 9;
    private final int gap;
    private final List<ImageView> imageViews = new ArrayList<>();
    private NineGridImageViewAdapter<T> adapter;
    private List<T> data = new ArrayList<>();

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        if (this.adapter != adapter) {
            imageViews.clear();
            removeAllViews();
        }
        this.adapter = adapter;
    }

    public void setImagesData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = Math.min(data.size(), MAX);
        for (int i = 0; i < count; i++) {
            ImageView imageView = imageAt(i);
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, data.get(i));
        }
        requestLayout();
    }

    private ImageView imageAt(final int index) {
        while (imageViews.size() <= index) {
            final int i = imageViews.size();
            ImageView imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemImageClick(getContext(), i, data);
                }
            });
            imageViews.add(imageView);
        }
        return imageViews.get(index);
    }

    private int columns() {
        return getChildCount() == 1 ? 1 : 3;
    }

    private int cellSize(int width) {
        int content = width - getPaddingLeft() - getPaddingRight();
        return getChildCount() == 1 ? content * 2 / 3 : (content - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            int cell = Math.max(cellSize(width), 0);
            int rows = (count + columns() - 1) / columns();
            height += rows * cell + (rows - 1) * gap;
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = Math.max(cellSize(r - l), 0);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns()) * (cell + gap);
            int top = getPaddingTop() + (i / columns()) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
