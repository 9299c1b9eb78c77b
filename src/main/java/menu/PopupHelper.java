/*
 * Wraps a wrap-content popup window and shows it as a drop-down under an anchor view; tryShow
 * reports whether the popup is now up and declines when there is no anchor.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupHelper {
    public final PopupWindow window;
    /**
     * Mutable; while it is null, tryShow returns false without showing anything.
     */
    public View anchorView;

    public PopupHelper(View content, View anchorView) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchorView = anchorView;
    }

    public final boolean tryShow() {
        // A popup that is already up counts as success, so it is not shown a second time.
        if (window.isShowing()) {
            return true;
        }
        if (anchorView == null) {
            return false;
        }
        show(0, 0, false, false);
        return true;
    }

    // The popup has no title, so showTitle changes nothing; without useOffsets it sits at the anchor.
    public final void show(int x, int y, boolean useOffsets, boolean showTitle) {
        window.showAsDropDown(anchorView, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
