/*
 * Loads font files from the app's assets on demand and caches each Typeface by name, so repeated
 * requests for one font reuse the same object. One instance comes from initialize, and getInstance
 * throws if initialize has not run yet. The named getters each pass a fixed file name to
 * getTypeFace, which does all loading and caching.
 */
package com.dalbenex.screenfilter.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceService {

    private static TypeFaceService INSTANCE = null;

    private static final String TYPEFACE_FOLDER = "fonts";

    private static final String TYPEFACE_EXTENSION = ".ttf";

    /**
     * Keyed by the bare file name without folder or extension. Entries are never removed.
     */
    private Map<String, Typeface> typeFaces;

    /**
     * Static and assigned by the constructor; getTypeFace reads assets through it.
     */
    private static Context context;

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TypeFaceService(context);
        }
    }

    public static TypeFaceService getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("service not initialized");
        } else {
            return INSTANCE;
        }
    }

    private TypeFaceService(Context context) {
        this.typeFaces = new HashMap<>(30);
        TypeFaceService.context = context;
    }

    /**
     * On a cache miss the asset path is built from folder, name and extension, so "Roboto-Thin"
     * becomes "fonts/Roboto-Thin.ttf". The font is then loaded and stored, and the next call for
     * that name is answered from the map.
     */
    public Typeface getTypeFace(String fileName) {

        Typeface typeface = typeFaces.get(fileName);

        if (typeface == null) {
            String fontPath = TYPEFACE_FOLDER + "/" + fileName + TYPEFACE_EXTENSION;
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            typeFaces.put(fileName, typeface);
        }
        return typeface;
    }

    public Typeface getRobotoThin() {
        return getTypeFace("Roboto-Thin");
    }

    public Typeface getRobotoLight() {
        return getTypeFace("Roboto-Light");
    }

    public Typeface getRobotoLightItalic() {
        return getTypeFace("Roboto-LightItalic");
    }

    public Typeface getRobotoBlack() {
        return getTypeFace("Roboto-Black");
    }

    public Typeface getRobotoRegular() {
        return getTypeFace("Roboto-Regular");
    }

    public Typeface getSloan() {
        return getTypeFace("SLOAN");
    }

    public Typeface getRobotoMedium() {
        return getTypeFace("Roboto-Medium");
    }

    public Typeface getRobotoBold() {
        return getTypeFace("Roboto-Bold");
    }

    public Typeface getNotoRegular() {
        return getTypeFace("NotoSans-Regular");
    }

    public Typeface getNotoBold() {
        return getTypeFace("NotoSans-Bold");
    }

    public Typeface getGothamLight() {
        return getTypeFace("GothamPro-Light");
    }

    public Typeface getGothamMedium() {
        return getTypeFace("GothamPro-Medium");
    }

    public Typeface getPacifico() {
        return getTypeFace("Pacifico");
    }

    public Typeface getBebas() {
        return getTypeFace("Bebas");
    }

    public Typeface getMontserratLight() {
        return getTypeFace("Montserrat-Light");
    }

    public Typeface getFeedCardTitleFace() {
        return getTypeFace("");
    }

    public Typeface getOKCancelDialogMessageFace() {
        return getTypeFace("");
    }
}
