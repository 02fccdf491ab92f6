package bni.schoox;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric runs this in place of the manifest's Application_BNI. It installs no content providers,
 * so this first does what the manifest's FirebaseInitProvider does on a device before the application starts.
 */
public class TestApplication_BNI extends Application_BNI {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
