package fi.fenvivio.rabbitry.Dashboard;

import androidx.annotation.DrawableRes;

/**
 * One dashboard tile: its title and its icon. The icon's drawable id also tells which screen the
 * tile opens.
 */
public class DashboardItem {
    private final String title;
    private final int id;

    public DashboardItem(String title, @DrawableRes int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
