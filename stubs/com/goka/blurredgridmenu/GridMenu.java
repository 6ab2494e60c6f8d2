// Stand-in for the grid menu library's GridMenu (no registry here serves that library),
// written from HomeActivity's calls: an item of the grid, its title and its icon.
package com.goka.blurredgridmenu;

public class GridMenu {
    private final String title;
    final int iconRes;

    public GridMenu(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }
}
