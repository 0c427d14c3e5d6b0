package app.support;

import androidx.appcompat.view.menu.MenuBuilder;

import app.widget.PopupListWindow;

/** One open level of a cascading menu: its menu and the window showing it. */
public final class AlertParams {
    public final MenuBuilder menu;
    public final PopupListWindow window;

    public AlertParams(MenuBuilder menu, PopupListWindow window) {
        this.menu = menu;
        this.window = window;
    }
}
