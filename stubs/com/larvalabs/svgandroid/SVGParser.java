/* Stand-in (stubs/): the served svg-android forks lack the called methods; this hands on to androidsvg. */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SVG raw resources. The four-argument form first replaces each occurrence of searchColor
 * in the SVG text by replaceColor, both written as #rrggbb.
 */
public class SVGParser {

    public static SVG getSVGFromResource(Resources resources, int resId) {
        return parse(read(resources, resId));
    }

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor) {
        String text = read(resources, resId);
        text = text.replaceAll("(?i)" + Pattern.quote(hex(searchColor)), Matcher.quoteReplacement(hex(replaceColor)));
        return parse(text);
    }

    private static String hex(int color) {
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }

    private static String read(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read SVG resource " + resId, e);
        }
    }

    private static SVG parse(String text) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text));
        } catch (SVGParseException e) {
            // The real svg-android parser throws its own SVGParseException; callers that catch
            // that will not catch this.
            throw new IllegalArgumentException("cannot parse SVG", e);
        }
    }
}
