/* Stand-in (stubs/): Google Play services are not on these machines; only the members the app calls. */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * An android-app:// URI: android-app://&lt;package&gt;/&lt;scheme&gt;/&lt;host&gt;/&lt;path&gt;.
 */
public class AndroidAppUri {

    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        // The real one throws for non-android-app schemes; there is no check here.
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }
}
