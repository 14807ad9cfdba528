package com.belroria.lutu.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons one list row shows when swiped left, in order from left to right.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
