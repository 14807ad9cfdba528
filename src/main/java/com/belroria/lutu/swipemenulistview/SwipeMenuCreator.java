/*
 * Declares one callback, create, which receives a SwipeMenu and returns nothing.
 */
package com.belroria.lutu.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
