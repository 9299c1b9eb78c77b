/*
 * Holds a single public callback field, null until a caller sets it.
 */
package menu;

public final class MenuModel {
    public MenuCallback callback;
}
