/*
 * Runs a single Robolectric test method that relies on TestSupport's @Before having started
 * JokesServer and reset the database, image loader and Facebook profile. It then uses waitFor to
 * pump the main looper until asynchronous answers land. The flow is strictly ordered: the splash
 * must record its intent before home is built from it, and the feed must hold jokes before the
 * views are printed and drawn.
 */
package com.ixnoza.jokes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnoza.jokes.activity.HomeActivity;
import com.ixnoza.jokes.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): Robolectric is the host. It starts the server stand-in, launches
 * SplashActivity, follows it to HomeActivity, prints what the home screen shows and writes a
 * screenshot to target/home.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric only records the intent the splash starts, so the test builds HomeActivity
        // from that same intent and home receives whatever the splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView chips = home.findViewById(R.id.rv_suggetions);
        RecyclerView feed = home.findViewById(R.id.rv_feed);
        // The feed fills asynchronously from the JokesServer response delivered on the main
        // looper, so an empty adapter here just means the answer has not arrived yet.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // The sleep lets requests still in flight after the first feed page finish on their own
        // threads, and waitFor(() -> true) then idles the looper once so their callbacks run
        // before anything is printed.
        Thread.sleep(500);
        waitFor(() -> true);

        System.out.println("Started " + next.getComponent().getShortClassName() + " from SplashActivity");
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        // Only the chips currently laid out as children are printed, not every adapter item.
        for (int i = 0; i < chips.getChildCount(); i++) {
            System.out.println("Category chip: " + ((TextView) chips.getChildAt(i).findViewById(R.id.txtCatTitle)).getText());
        }
        for (int i = 0; i < feed.getChildCount(); i++) {
            View card = feed.getChildAt(i);
            System.out.println("Joke: " + ((TextView) card.findViewById(R.id.txtJoke)).getText()
                    + "  - " + ((TextView) card.findViewById(R.id.txtUname)).getText()
                    + ", " + ((TextView) card.findViewById(R.id.txtLikes)).getText());
        }

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, fixed by the 360x640dp xhdpi
        // qualifiers, which at xhdpi's 2x density is about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if no target directory exists
        // there, FileOutputStream throws and the test fails.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
