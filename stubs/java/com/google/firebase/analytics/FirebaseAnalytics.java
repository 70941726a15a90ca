// Stand-in for Firebase Analytics, which can't run here: it reports to Google's servers. The app
// only declares a field of this type and never uses it.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {

    private FirebaseAnalytics() {
    }
}
