/*
 * Checks that the splash's next started intent targets HomeActivity, and that home, built from
 * that intent, shows exactly three tabs titled Jokes, Categories and Photos in that order.
 */
package com.ixnoza.jokes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends TestSupport {

    @Test
    public void splashOpensHomeWithThreeTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's launch is only recorded, so the test builds home from the intent itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Jokes", tabs.getTabAt(0).getText());
        assertEquals("Categories", tabs.getTabAt(1).getText());
        assertEquals("Photos", tabs.getTabAt(2).getText());
    }
}
