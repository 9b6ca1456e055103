/*
 * A click handler that asks any app able to supply an image for one and sends the result back to
 * its activity.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Lets the user pick an image; MainSettingsActivity.onActivityResult stores it under request
 * code 1.
 */
public class WallpaperPickListener implements View.OnClickListener {
    public final Activity activity;

    public WallpaperPickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The result comes back to this activity's onActivityResult, so the listener belongs on
        // the screen that handles code 1.
        activity.startActivityForResult(intent, 1);
    }
}
