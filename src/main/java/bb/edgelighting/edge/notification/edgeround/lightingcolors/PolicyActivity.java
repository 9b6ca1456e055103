/*
 * Inflates activity_policy and does nothing more; the text and scrolling live in that layout.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import android.app.Activity;
import android.os.Bundle;

/**
 * The privacy policy, as scrollable text.
 */
public class PolicyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
