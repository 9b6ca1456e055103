/*
 * Inflates activity_finish and wires its one button; it keeps no state.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shown when the user backs out of the main screen. Its button and back close it.
 */
public class FinishActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this activity ends here; nothing else is torn down.
                finish();
            }
        });
    }
}
