/*
 * Checks that AppAdsAdapter binds an AppAds entry's name, rating and icon resource into its card,
 * and that tapping the card starts an ACTION_VIEW intent for that entry's link.
 */
package com.ixnoza.jokes.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.model.AppAds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class AppAdsAdapterTest extends TestSupport {

    @Test
    public void cardsShowAppsAndTapOpensLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new AppAdsAdapter(activity, Arrays.asList(
                new AppAds("Quiz", "4.1", R.mipmap.ic_launcher, "https://example.com/quiz"),
                new AppAds("Riddles", "4.7", R.drawable.ic_photo, "https://example.com/riddles"))));
        activity.setContentView(list);
        // Measuring and laying out by hand creates the view holders at once, without waiting for a
        // frame; layout fixes the list at 1000 by 400 pixels.
        list.measure(1000, 400);
        list.layout(0, 0, 1000, 400);

        AppAdsAdapter.MyViewHolder card = (AppAdsAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Riddles", card.txtAppName.getText().toString());
        assertEquals("4.7", card.txtRate.getText().toString());
        // The drawable shadow records the resource it was created from, so the icon is checked by
        // resource id rather than by pixels.
        assertEquals(R.drawable.ic_photo, shadowOf(card.imgApp.getDrawable()).getCreatedFromResId());
        card.card.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/riddles", opened.getDataString());
    }
}
