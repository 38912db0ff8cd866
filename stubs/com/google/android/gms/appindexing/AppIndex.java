/* Stand-in (stubs/): Google Play services are not on these machines; only the members the app calls. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * App indexing reports what the user views to the search app; with no such app here, start and
 * end are accepted and go nowhere.
 */
public class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        /**
         * Returns nothing; the real start and end return a PendingResult.
         */
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
