/*
 * Receives the menu model whose mode changed.
 */
package menu;

public interface MenuCallback {
    void onModeChange(MenuModel menu);
}
