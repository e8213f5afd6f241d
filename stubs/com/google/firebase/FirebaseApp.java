// Stand-in for Firebase: auth and Firestore are not served. There is nothing to configure, and it
// touches no context, as services call it from their constructors.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp sInstance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return sInstance;
    }
}
