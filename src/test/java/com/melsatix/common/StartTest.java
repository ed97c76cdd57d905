/*
 * Starts MainActivity with a StandInAmp already plugged in, on a 411 by 891 dp xxhdpi screen, and
 * waits until the current-patch label shows the amp's patch name. It then draws the window to PNG
 * files for the library page, the open drawer and pager items 1 and 2. Native graphics mode makes
 * view.draw produce real pixels.
 */
package com.melsatix.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInAmp;

/**
 * The start command: the app started as Android starts it, with the stand-in amp plugged in over
 * USB; writes screenshots of the main screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandInAmp.UsbShadow.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest {
    @Test
    public void startsAndConnectsToTheAmp() throws Exception {
        // The amp is plugged in before the activity starts, so the connection has to be made
        // during start-up.
        StandInAmp amp = StandInAmp.plugIn(RuntimeEnvironment.getApplication(), AmpModel.KATANA_50_MK2);
        MainActivity activity = AppDriver.startWelcomed();
        TextView status = activity.findViewById(R.id.currentPatch);
        AppDriver.waitFor(() -> status.getText().toString().equals("Stand-in"));
        assertEquals(2, activity.getPatchList().getItemCount());
        View decor = activity.getWindow().getDecorView();
        shot(decor, "library");
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(activity.findViewById(R.id.navView), false);
        ShadowLooper.idleMainLooper();
        shot(decor, "drawer");
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).closeDrawer(activity.findViewById(R.id.navView), false);
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        shot(decor, "editor");
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        shot(decor, "gafc");
        amp.unplug();
    }

    private static void shot(View view, String name) throws Exception {
        // A bitmap the size of the decor view. The view must already be laid out, because
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs returns false when the directory already exists, so its result is not checked.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
