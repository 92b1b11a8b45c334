package ui.launch.prompt;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the launch prompt library: shows nothing. */
public class LaunchPrompt {
    public static void show(Activity a) {
        Log.i("LaunchPrompt", "No prompt shown");
    }
}
