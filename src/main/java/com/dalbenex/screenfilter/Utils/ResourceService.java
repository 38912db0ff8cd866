/*
 * Resolves app resources by name at run time: each lookup asks Resources for an identifier of a
 * given type (string, raw or drawable) and turns it into a string, an SVG picture, a drawable, a
 * bitmap or a raw ID. One instance is created by initialize and returned by getInstance, so
 * initialize must run first. A name that does not exist gives null rather than an exception.
 */
package com.dalbenex.screenfilter.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

public class ResourceService {
    /**
     * Set only by the first initialize call, so later calls keep the first context.
     */
    private static ResourceService INSTANCE = null;

    private final Context context;

    private final String packageName;


    private ResourceService(Context context) {
        this.context = context;
        // Every lookup searches this package, so names must belong to the application's own
        // resources.
        this.packageName = context.getApplicationInfo().packageName;
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ResourceService(context);
        }
    }


    public static ResourceService getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("service not initialized");
        } else {
            return INSTANCE;
        }
    }

    public String getString(String resourcePath) {
        int nameResourceID = context.getResources().getIdentifier(resourcePath, "string", packageName);
        // getIdentifier returns 0 for an unknown name, and that 0 is mapped to null.
        return nameResourceID == 0 ? null : context.getString(nameResourceID);
    }

    public Drawable getSVG(String resource){
        int nameResourceID = context.getResources().getIdentifier(resource, "raw", packageName);
        PictureDrawable svg;
        if(nameResourceID == 0){
            svg = null;
        }else{
            SVG svgDrawable = SVGParser.getSVGFromResource(context.getResources(), nameResourceID);
            svg = svgDrawable.createPictureDrawable();
        }
        return svg;
    }
    /**
     * Takes a ready resource ID, so there is no 0 check, and the ID must point at an SVG raw
     * resource.
     */
    public Drawable getSVG(int resource){

        SVG svgDrawable = SVGParser.getSVGFromResource(context.getResources(), resource);
        return svgDrawable.createPictureDrawable();

    }
    public Drawable getSVG(int resource, int color){

        // Passes -1 in the slot where getSVGColor passes its defaultColor.
        SVG svgDrawable = SVGParser.getSVGFromResource(context.getResources(), resource, -1, color);
        return svgDrawable.createPictureDrawable();
    }

    public Drawable getSVGColor(String resource, int defaultColor, int newColor){
        int nameResourceID = context.getResources().getIdentifier(resource, "raw", packageName);
        PictureDrawable svg;
        if(nameResourceID == 0){
            svg = null;
        }else{
            SVG svgDrawable = SVGParser.getSVGFromResource(context.getResources(), nameResourceID, defaultColor, newColor);
            svg = svgDrawable.createPictureDrawable();
        }
        return svg;
    }

    public Drawable getDrawable(String resource) {
        int nameResourceID = context.getResources().getIdentifier(resource, "drawable", packageName);
        return nameResourceID == 0 ? null : context.getResources().getDrawable(nameResourceID);
    }

    public Bitmap getBitmap(String resource) {
        // The name must exist and resolve to a BitmapDrawable for the cast and the getBitmap call
        // to succeed.
        return ((BitmapDrawable) getDrawable(resource)).getBitmap();
    }

    public Integer getSound(String resource) {
        int nameResourceID = context.getResources().getIdentifier(resource, "raw", packageName);
        // Returns the raw resource ID itself, not loaded data, or null when the name is unknown.
        return nameResourceID == 0 ? null : nameResourceID;
    }
}
