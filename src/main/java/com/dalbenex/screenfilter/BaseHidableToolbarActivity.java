/*
 * Base screen that sets the subclass's layout, asks the subclass for its scrollable view and
 * registers itself as that view's scroll listener. Only the end of a touch is acted on: scrolling
 * up hides the support action bar and scrolling down shows it again.
 */
package com.dalbenex.screenfilter;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

/**
 * Screen whose toolbar hides when its scrollable content scrolls up and shows again when it
 * scrolls back down.
 */
public abstract class BaseHidableToolbarActivity<T extends Scrollable> extends BaseActivity implements ObservableScrollViewCallbacks {

    /**
     * Set as content in onCreate before createScrollable runs, so the scrollable can be found in
     * this layout.
     */
    protected abstract int getLayoutResId();

    /**
     * Called once from onCreate after setContentView; the result must not be null, since the
     * callbacks are set on it at once.
     */
    protected abstract T createScrollable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        createScrollable().setScrollViewCallbacks(this);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar actionBar = getSupportActionBar();
        // The isShowing checks skip a hide or show when the bar is already in that state; any
        // other scroll state leaves the bar as it is.
        if (scrollState == ScrollState.UP && actionBar.isShowing()) {
            actionBar.hide();
        } else if (scrollState == ScrollState.DOWN && !actionBar.isShowing()) {
            actionBar.show();
        }
    }
}
