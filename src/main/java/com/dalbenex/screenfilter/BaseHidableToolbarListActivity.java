/*
 * Adapts a list screen to the hidable-toolbar base: the subclass supplies its list and the base
 * casts it to the observable list type.
 */
package com.dalbenex.screenfilter;

import android.widget.ListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

/**
 * BaseHidableToolbarActivity for a screen built around a list; the layout's list is an
 * ObservableListView.
 */
public abstract class BaseHidableToolbarListActivity extends BaseHidableToolbarActivity<ObservableListView> {

    /**
     * Must return an ObservableListView; any other ListView fails the cast in createScrollable.
     */
    protected abstract ListView createList();

    @Override
    protected ObservableListView createScrollable() {
        return (ObservableListView) createList();
    }
}
