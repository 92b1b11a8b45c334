package f.c.b;

import android.app.Application;
import android.util.Log;

/** Stand-in for Didomi's entry point. */
public class c {
    public static void f(Application app, String apiKey) {
        Log.i("Didomi", "Consent SDK not available");
    }
}
