/*
 * Walks the app's start path under Robolectric, from the launcher activity through the sign-in
 * screen's result to the Dashboard, then prints the Dashboard's title, user name and every tile
 * title and saves a PNG of its drawn window. LoginActivity starts the sign-in screen for a result.
 * The example builds that screen from the same intent and hands its result code back to
 * LoginActivity. It then builds the Dashboard from the next intent LoginActivity started. The
 * singletons must be emptied first, or LoginActivity finds a signed-in user and skips sign-in.
 */
package fi.fenvivio.rabbitry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fi.fenvivio.rabbitry.Dashboard.DashboardActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): Robolectric plays the Android host. It launches the manifest's
 * launcher, goes through the sign-in stand-in, reaches the Dashboard, prints its title and tile
 * titles and writes target/screens/dashboard.png. Not a test: run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        // reset() rather than signIn(), so the launch starts signed out and LoginActivity has to
        // ask for sign-in.
        TestSupport.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-in screen's class is loaded by the name in the intent's component, so the
        // example follows whichever activity LoginActivity chose; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity signInScreen = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn).setup().get();
        // The sign-in screen's own result code is passed back, so LoginActivity decides from what
        // the screen actually set whether to go on to the Dashboard.
        shadowOf(login).receiveResult(signIn, shadowOf(signInScreen).getResultCode(), null);
        Intent dashboard = shadowOf(login).getNextStartedActivity();

        // The first start also opens the notification settings; this example stays on the Dashboard.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().visible().get();
        // visible() attaches the window so the decor view gets a size; idling then runs the posted
        // listeners so the title, name and tiles show loaded data.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCREEN " + activity.getTitle() + " (" + ((TextView) activity.findViewById(R.id.user_name)).getText() + ")");
        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // Each position gets a holder created and bound by hand, always with view type 0, so
            // every tile title is read even when the list has not laid all of them out on this
            // small screen.
            RecyclerView.ViewHolder holder = tiles.getAdapter().createViewHolder(tiles, 0);
            tiles.getAdapter().bindViewHolder(holder, i);
            System.out.println("TILE " + ((TextView) holder.itemView.findViewById(R.id.title)).getText());
        }

        View root = activity.getWindow().getDecorView();
        // The qualifiers fix a 360x640 dp screen at xhdpi (2 px per dp), so the decor view fits
        // within 720x1280 px; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/dashboard.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SHOT target/screens/dashboard.png " + root.getWidth() + "x" + root.getHeight());
    }
}
