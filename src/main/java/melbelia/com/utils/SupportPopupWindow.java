package melbelia.com.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * On Android 7 and later a fixed-height PopupWindow shown as a drop-down can be moved up over its
 * anchor when it does not fit below it. This one shrinks to the space below the anchor first, so
 * it always stays under it.
 */
public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int below = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom - yoff;
            if (below > 0 && getHeight() > below) {
                setHeight(below);
            }
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
