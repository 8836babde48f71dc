/*
 * Holds one caller ID entry as three mutable fields, a CallerIdActivity.ScreenType plus a title
 * and a description string, with a getter and setter for each; every field stays null until its
 * setter runs, and no setter checks its value.
 */
package app.callerid;

import com.calldorado.android.ui.CallerIdActivity;

public final class CallerIdEntry {
    private CallerIdActivity.ScreenType screen;
    private String description;
    private String title;

    public final CallerIdActivity.ScreenType getScreen() {
        return this.screen;
    }

    public final void setScreen(CallerIdActivity.ScreenType screen) {
        this.screen = screen;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
