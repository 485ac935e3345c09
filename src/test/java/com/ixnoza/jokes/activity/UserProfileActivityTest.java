/*
 * Tests the profile screen's two tabs of liked jokes and liked photos: their counts in the tab
 * titles, their empty messages and the user header. It also checks that unliking there reaches the
 * home feed and the photo list. The helpers read the first laid-out item of a list, a tab's view
 * by its index among the fragment manager's fragments, a tab title, a like button's state and a
 * drawable's bitmap width.
 */
package com.ixnoza.jokes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Profile;
import com.ixnoza.jokes.R;
import com.ixnoza.jokes.TestSupport;
import com.ixnoza.jokes.model.UserData;
import com.ixnoza.jokes.utils.ApplicationPreferences;
import com.like.LikeButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * No density is given, so Robolectric's default density applies to the bitmap widths checked
 * below.
 */
@Config(qualifiers = "w360dp-h640dp")
public class UserProfileActivityTest extends TestSupport {

    private static View first(Activity activity, int list) {
        // findViewByPosition returns null until position 0 is laid out, which is what the waits
        // below poll for.
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(0);
    }

    private static View tab(UserProfileActivity profile, int index) {
        // The index follows the order the fragments were added, which the titles show to be jokes
        // first and photos second.
        return profile.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String title(UserProfileActivity profile, int index) {
        return ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(index).getText().toString();
    }

    private static boolean liked(View card) {
        return ((LikeButton) card.findViewById(R.id.imgLike)).isLiked();
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void likedJokeAndPhotoShowInProfileAndUnlikeRetitles() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both the joke feed and the photo list load asynchronously, so both must have a first
        // item before either like is tapped.
        TestSupport.waitFor(() -> first(home, R.id.rv_feed) != null && first(home, R.id.rv_photos) != null);
        first(home, R.id.rv_feed).findViewById(R.id.imgLike).performClick();
        first(home, R.id.rv_photos).findViewById(R.id.imgLike).performClick();

        shadowOf(home).clickMenuItem(R.id.action_profile);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("Liked jokes (1)", title(profile, 0));
        assertEquals("Liked photos (1)", title(profile, 1));
        TestSupport.waitFor(() -> first(profile, R.id.rv_liked) != null);
        assertEquals(text(first(home, R.id.rv_feed), R.id.txtJoke), text(first(profile, R.id.rv_liked), R.id.txtJoke));
        // An activity-wide lookup of rv_liked finds the jokes list, whose text matches the feed
        // joke, so the photos list has to be found inside tab 1's own view.
        RecyclerView photos = tab(profile, 1).findViewById(R.id.rv_liked);
        View card = photos.getLayoutManager().findViewByPosition(0);
        assertEquals("Green field", text(card, R.id.txtTitle));

        // Unliking the photo retitles only the photos tab at once and shows its empty message;
        // home's photo card unlikes only after the looper runs, while home's joke stays liked.
        card.findViewById(R.id.imgLike).performClick();
        assertEquals("Liked photos (0)", title(profile, 1));
        assertEquals("Liked jokes (1)", title(profile, 0));
        assertEquals(View.VISIBLE, tab(profile, 1).findViewById(R.id.txtEmpty).getVisibility());
        TestSupport.waitFor(() -> !liked(first(home, R.id.rv_photos)));
        assertTrue(liked(first(home, R.id.rv_feed)));

        first(profile, R.id.rv_liked).findViewById(R.id.imgLike).performClick();
        assertEquals("Liked jokes (0)", title(profile, 0));
        TestSupport.waitFor(() -> !liked(first(home, R.id.rv_feed)));
    }

    @Test
    public void profileShowsUserOrDefaultPictureEmptyTabsAndUpReturns() throws Exception {
        // With no stored user and no Facebook profile, the header shows an empty name and the
        // 48-pixel default picture, and both tabs show their empty messages.
        UserProfileActivity guest = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals(48, width(guest.findViewById(R.id.profile_image)));
        assertEquals("", ((TextView) guest.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Liked jokes (0)", title(guest, 0));
        assertEquals("Liked photos (0)", title(guest, 1));
        String[] empty = {"No liked jokes yet", "No liked photos yet"};
        for (int i = 0; i < 2; i++) {
            TextView txt = tab(guest, i).findViewById(R.id.txtEmpty);
            assertEquals(empty[i], txt.getText().toString());
            assertEquals(View.VISIBLE, txt.getVisibility());
        }

        // Both the stored user details and the Facebook profile are set. The picture URI swaps the
        // API path in the server host for an image path, and it loads asynchronously, so the test
        // waits for the 64-pixel picture to replace the default.
        ApplicationPreferences.get().setUserDetails(new UserData("1", "Asha", "asha@example.com"));
        Profile.setCurrentProfile(new Profile("1", "Asha",
                Uri.parse(server.host().replace("jokes/index.php?r=", "img/user1.png"))));
        UserProfileActivity user = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("Asha", ((TextView) user.findViewById(R.id.txtName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) user.findViewById(R.id.txtEmail)).getText().toString());
        TestSupport.waitFor(() -> width(user.findViewById(R.id.profile_image)) == 64);

        shadowOf(user).clickMenuItem(android.R.id.home);
        assertTrue(user.isFinishing());
    }
}
