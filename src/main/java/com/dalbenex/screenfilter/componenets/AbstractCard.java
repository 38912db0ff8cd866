/*
 * Base for RecyclerView cards: each card keeps its context, loads five shared typefaces from
 * TypeFaceService when built, and reaches its host through an optional CardListener. Subclasses
 * fill their views in bind and may override the visibility, info and dismiss hooks, whose defaults
 * do nothing or return false.
 */
package com.dalbenex.screenfilter.componenets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalbenex.screenfilter.Utils.TypeFaceService;

public abstract class AbstractCard extends RecyclerView.ViewHolder {

    protected Context context;
    private CardListener listener;
    protected Typeface notoRegular;
    protected Typeface notoBold;
    protected Typeface robotoBold;
    protected Typeface robotoMedium;
    protected Typeface robotoLight;

    /**
     * Set by setShowInfo for subclasses to read; nothing in this class reads it.
     */
    protected boolean showInfo = false;

    public AbstractCard(View cardView, Context context) {
        super(cardView);
        this.context = context;

        notoRegular = TypeFaceService.getInstance().getNotoRegular();
        notoBold = TypeFaceService.getInstance().getNotoBold();
        robotoBold = TypeFaceService.getInstance().getRobotoBold();
        robotoMedium = TypeFaceService.getInstance().getRobotoMedium();
        robotoLight = TypeFaceService.getInstance().getRobotoLight();
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set, so a card works before setListener is called;
     * changeTab follows the same rule.
     */
    protected void requestListUpdate() {
        if (listener != null) {
            listener.requestListUpdate();
        }
    }

    /**
     * Tries the store app's market URI for this package first and, if no activity handles it,
     * opens the same details page over http instead.
     */
    protected void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    protected void changeTab(int selectedItem) {
        if (listener != null) {
            listener.changeTab(selectedItem);
        }
    }

    /**
     * Receives the row's data as a plain Object, so each subclass casts it to the type it expects.
     */
    public abstract void bind(Object data);

    public void setVisibleState(boolean visible) {
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public boolean supportsDismiss() {
        return false;
    }

    public void dismiss() {
    }

    public interface CardListener {
        void requestListUpdate();

        void changeTab(int selectedItem);
    }
}
