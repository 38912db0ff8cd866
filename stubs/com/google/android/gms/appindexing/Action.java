/* Stand-in (stubs/): Google Play services are not on these machines; only the members the app calls. */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    final String type;
    final Thing object;
    final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        // The real method puts webUrl in the thing's id and appUri in its url; here webUrl is only
        // a fallback url.
        Thing thing = new Thing.Builder().setName(title).setUrl(appUri != null ? appUri : webUrl).build();
        return new Builder(type).setObject(thing).build();
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
