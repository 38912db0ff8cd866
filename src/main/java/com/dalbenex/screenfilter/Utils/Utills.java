/*
 * Static helpers for the screen filter. They decide from stored settings and the clock whether the
 * filter is active, lock orientation by screen size, convert a colour temperature in kelvin to an
 * RGB colour through fitted polynomials, and fetch the last known location through Google Play
 * services. The location lookup is asynchronous: it replaces a shared static client, connects it,
 * and reports through Callback later.
 */
package com.dalbenex.screenfilter.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

public class Utills {
    /**
     * Holds the last location passed to a callback; only getLocationCoordinates writes it.
     */
    private static Location location;

    /**
     * Running means the state is ON and the current hour lies outside [morning, evening). With
     * morning 7 and evening 21, hours 7 to 20 give false, while hours 0 to 6 and 21 to 23 give
     * true. If morning is not below evening, no hour falls in the daytime range, so an ON filter
     * always runs.
     */
    public static boolean isFilterRunning() {
        boolean state = false;
        Settings settings = AppService.getInstance().getSettings();
        if (settings.getFilterState() == Settings.STATE.ON) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= settings.getMorningTime() && hour < settings.getEveningTime()) {
                state = false;
            } else {
                state = true;
            }
        }
        return state;
    }

    /**
     * Small and normal screens are locked to portrait; large, extra-large and unknown sizes are
     * locked to landscape. The context must be an Activity, or the cast throws.
     */
    public static void setOrientation(Configuration newConfig,  Context context) {
        switch (newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }


    /**
     * Each channel picks a formula by temperature band, evaluates a polynomial in kilokelvin and
     * is clamped to 0..1. At 1000 K, x is 1.0 and red is 1.0 because 1000 is below 6527. Green is
     * the sum of the low-band coefficients, about 0.0399, and blue is 0 because 1000 is below
     * 1900. The result is rgb(255, 10, 0).
     */
    public static int getRGBFromK(int temperature) {

        double red;
        double green;
        double blue;

        // The polynomials take the temperature in thousands of kelvin, capped at 40000 K

        double xRed = temperature / 1000.0;
        if (xRed > 40) xRed = 40;

        // Compute red

        if (temperature < 6527) {
            red = 1.0;
        } else {
            double[] redpoly = {4.93596077, -1.29917429, 0.164810386, -0.0116449912, 0.000486540872, -0.0000119453511, 0.000000159255189, -0.000000000889357601    };
            red = poly(redpoly, xRed);
        }

        // Compute green
        if (temperature < 850) {
            green = 0.0;
        } else if (temperature <= 6600) {

            // Green switches curves after 6600 inclusive while blue switches at 6600 exclusive, so
            // exactly 6600 K uses this low green curve together with full blue.
            double[] greenpoly = {-0.49593172, 1.08442658, -0.917444217, 0.494501179, -0.148487675, 0.0249910386, -0.0022152853,  0.0000806118266};

            green = poly(greenpoly, xRed);
        } else{

            double[] greenpoly = {3.06119745, -0.676337896, 0.0828276286, -0.00572828699, 0.000235931130, -0.00000573391101, 0.0000000758711054, -0.000000000421266737};

            green = poly(greenpoly, xRed);
        }


        // Compute blue

        if (temperature < 1900) {
            blue = 0.0;
        } else if (temperature < 6600) {

            double[] bluepoly = {0.493997706, -0.859349314, 0.545514949, -0.181694167, 0.0416704799, -0.00601602324, 0.000480731598, -0.0000161366693 };

            blue = poly(bluepoly, xRed);

        } else {
            blue = 1.0;
        }

        red = clamp(red, 0, 1);
        blue = clamp(blue, 0, 1);
        green = clamp(green, 0, 1);

        // Channels are normalized to 0..1, Color.rgb expects 0..255
        return Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    /**
     * Evaluates c0 + c1·x + c2·x² + … in ascending powers, carrying the running power in xn. For
     * example, {1, 2, 3} at x = 2 gives 1 + 4 + 12 = 17. The array needs at least one element.
     */
    public static double poly(double[] coefficients, double x) {

        double result = coefficients[0];

        double xn = x;

        for (int i = 1; i < coefficients.length; i++) {
            result += coefficients[i] * xn;
            xn = xn * x;
        }

        return result;
    }

    /**
     * A NaN x fails both comparisons and is returned unchanged.
     */
    public static double clamp(double x, double min, double max) {
        if (x < min) return min;
        if (x > max) return max;

        return x;
    }


    /**
     * Built on each call, with that call's context and callback; the previous client is
     * disconnected.
     */
    public static GoogleApiClient googleApiClient;


    public interface Callback<T> {
        void success(T object);

        void failure();
    }

    /**
     * Returns right after connect; locationCallback is called later, from the client's own
     * callbacks.
     */
    public static void getLocationCoordinates(final Context context, final Callback<Location> locationCallback) {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Either fine or coarse permission is enough. With neither permission,
                        // this connection makes no callback at all.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // getLastLocation can return null when no location is cached, and that
                            // null is passed on to success.
                            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            locationCallback.success(location);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        locationCallback.failure();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        locationCallback.failure();
                    }
                })
                .addApi(LocationServices.API).build();

        googleApiClient.connect();


    }
}
