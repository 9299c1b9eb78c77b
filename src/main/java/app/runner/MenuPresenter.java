/*
 * Plain holder for a menu model, its view, an overflow popup and a runnable posted to open it.
 */
package app.runner;

import android.view.View;

import menu.MenuModel;

public final class MenuPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;
}
