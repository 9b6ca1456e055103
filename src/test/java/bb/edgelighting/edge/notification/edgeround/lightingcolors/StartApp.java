/*
 * Starts the launcher, reads the class name from the activity start it recorded, and builds that
 * activity by reflection with the same intent. printTexts walks the decor view for visible text,
 * and the decor view is then drawn into a bitmap of its laid-out size and written out as a PNG.
 */
package bb.edgelighting.edge.notification.edgeround.lightingcolors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edge.notify.colors.LauncherActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here (README: mvn test -Dtest=StartApp): the launcher, then the
 * screen it opens, whose texts are printed and whose picture is saved as target/main-screen.png.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launcher itself is not kept; only the start it records is needed.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Null if the launcher started nothing, in which case the next line throws
        // NullPointerException.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Uses the decor view's size after setup; a zero width or height would make createBitmap
        // throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and target must already exist or
        // FileOutputStream throws FileNotFoundException; the stream is closed either way.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    private static void printTexts(View view) {
        // Buttons count too, since they are text views; isShown is false when the view or any
        // ancestor is not visible, so text inside hidden groups is never printed.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
