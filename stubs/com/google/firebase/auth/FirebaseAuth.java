// Stand-in for Firebase Auth, which is not served. The app signs in from its JS side; here there
// is no user until signIn is called, as a test does.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private volatile FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signIn(String uid) {
        mCurrentUser = new FirebaseUser(uid);
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
