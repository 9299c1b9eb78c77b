/*
 * Passes the content and anchor views straight to PopupHelper and adds nothing of its own.
 */
package app.runner;

import android.view.View;

import menu.PopupHelper;

public final class OverflowPopup extends PopupHelper {
    public OverflowPopup(View content, View anchorView) {
        super(content, anchorView);
    }
}
