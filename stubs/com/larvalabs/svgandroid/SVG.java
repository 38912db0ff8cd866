/* Stand-in (stubs/): the served svg-android forks lack the called methods; this hands on to androidsvg. */
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG document that can be shown as a PictureDrawable.
 */
public class SVG {

    private final com.caverock.androidsvg.SVG document;

    SVG(com.caverock.androidsvg.SVG document) {
        this.document = document;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(document.renderToPicture());
    }
}
