/*
 * Drives the status tab of the main activity and the status edit screen through Robolectric, with
 * a fresh database for each test. A status row holds id, name, picture URI, description and a
 * viewed flag. The tab splits unviewed and viewed statuses into two lists whose headers hide while
 * empty. Tapping a row or the new-status area opens the edit screen, whose save and delete take
 * effect before the click returns. The third test checks the DAO and view model without any
 * screen.
 */
package com.elterel.whatsfake;

import static com.elterel.whatsfake.TestSupport.image;
import static com.elterel.whatsfake.TestSupport.rows;
import static com.elterel.whatsfake.TestSupport.shownRes;
import static com.elterel.whatsfake.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elterel.whatsfake.activity.ChatActivity;
import com.elterel.whatsfake.activity.NewStatusActivity;
import com.elterel.whatsfake.persistence.dao.StatusDao;
import com.elterel.whatsfake.persistence.entity.Status;
import com.elterel.whatsfake.time.Constants;
import com.elterel.whatsfake.viewmodel.StatusViewModel;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    private StatusDao dao;

    @Before
    public void setUp() {
        // Drops the database of an earlier test, so each test starts from empty tables and ids
        // from 1.
        dao = TestSupport.freshDatabase().getStatusDao();
    }

    /**
     * Set by statusTab and read by open, which takes the next intent started from this activity;
     * each statusTab call replaces it.
     */
    private ChatActivity main;

    private View statusTab() {
        main = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 2 is the status tab. The settle step lets the pager create the fragment view first,
        // because requireView throws while the fragment has none.
        pager.setCurrentItem(2);
        TestSupport.settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).requireView();
    }

    private static View row(View tab, int list, int position) {
        RecyclerView rv = tab.findViewById(list);
        // Measuring with unspecified specs and laying out at 1000 by 2000 makes the RecyclerView
        // bind its rows. The lists are short, so child index equals list position, and a missing
        // row gives null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(position);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txtStatusUserName)).getText().toString();
    }

    private NewStatusActivity open(View clicked) {
        clicked.performClick();
        // Builds the edit screen from the intent the click started, so it gets the extras the tab
        // put in.
        return Robolectric.buildActivity(NewStatusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void flip(NewStatusActivity screen) {
        ((SwitchButton) screen.findViewById(R.id.swStatusView)).toggle();
        // Advances the main looper clock by one second, so delayed work queued by the toggle runs
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void statusTabShowsMyPhotoAndSplitsUnviewedFromViewed() {
        View tab = statusTab();
        ImageView myPhoto = tab.findViewById(R.id.imgStatusMyUserPhoto);
        // With empty tables, both headers stay gone and my photo falls back to the avatar
        // resource.
        assertEquals(R.drawable.avatar, shownRes(myPhoto.getDrawable()));
        assertEquals(View.GONE, tab.findViewById(R.id.unviewInfo).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.viewInfo).getVisibility());

        // The arguments are id, name, picture URI, description and viewed.
        dao.insertStatus(new Status(0, "Ada", "", "Today, 09:12", false));
        waitUntil(() -> tab.findViewById(R.id.unviewInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.viewInfo).getVisibility());
        // An unviewed status alone shows only the unviewed header; the viewed list stays gone.
        assertEquals(View.GONE, tab.findViewById(R.id.statusViewList).getVisibility());
        dao.insertStatus(new Status(0, "Bob", "", "Yesterday", true));
        waitUntil(() -> tab.findViewById(R.id.viewInfo).getVisibility() == View.VISIBLE);
        assertEquals("Ada", name(row(tab, R.id.statusUnViewList, 0)));
        assertEquals("Today, 09:12", ((TextView) row(tab, R.id.statusUnViewList, 0).findViewById(R.id.txtStatusDesc)).getText().toString());
        assertEquals("Bob", name(row(tab, R.id.statusViewList, 0)));

        // A row opens the screen filled from that status with delete shown; the new-status area
        // opens it with delete gone.
        NewStatusActivity edit = open(row(tab, R.id.statusViewList, 0));
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.edtNewStatusName)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnStatusDelete).getVisibility());
        NewStatusActivity create = open(tab.findViewById(R.id.newStatusLyt));
        assertEquals(View.GONE, create.findViewById(R.id.btnStatusDelete).getVisibility());

        TestSupport.grantStorage();
        tab.findViewById(R.id.changeMyPhotoStatus).performClick();
        // Dexter first starts its own activity; once it is answered with the permission granted,
        // the picker follows.
        TestSupport.answerDexter(main);
        TestSupport.pickImage(main, image("content://media/external/images/media/51"));
        // A value of -1 means the drawable no longer comes from a resource, so the picked image
        // was loaded.
        waitUntil(() -> shownRes(myPhoto.getDrawable()) == -1);
        assertEquals("content://media/external/images/media/51", RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PreferenceNames.getPreferencesName(), Context.MODE_PRIVATE)
                .getString("my_status_image", null));
        // A new main activity must load the picture again from the stored URI.
        ImageView restarted = statusTab().findViewById(R.id.imgStatusMyUserPhoto);
        waitUntil(() -> shownRes(restarted.getDrawable()) == -1);
    }

    @Test
    public void statusIsCreatedEditedAndDeleted() {
        View tab = statusTab();
        NewStatusActivity create = open(tab.findViewById(R.id.newStatusLyt));
        create.findViewById(R.id.btnNewStatusSave).performClick();
        TestSupport.settle();
        // Saving with an empty name shows the required-name Snackbar and keeps the screen open.
        assertEquals(create.getString(R.string.requiredName), TestSupport.snackbarText(create));
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.edtNewStatusName)).setText("  Ada  ");
        ((EditText) create.findViewById(R.id.edtNewStatusLastSeen)).setText("Today, 09:12");
        // The switch starts off for a new status, so one flip saves viewed as 1.
        flip(create);
        TestSupport.grantStorage();
        create.findViewById(R.id.imgNewStatusPhoto).performClick();
        TestSupport.answerDexter(create);
        TestSupport.pickImage(create, image("content://media/external/images/media/52"));
        waitUntil(() -> shownRes(((ImageView) create.findViewById(R.id.imgNewStatusPhoto)).getDrawable()) == -1);
        create.findViewById(R.id.btnNewStatusSave).performClick();
        assertTrue(create.isFinishing());
        // The name was stored without its surrounding spaces, and the row got id 1.
        assertEquals(Arrays.asList("1|Ada|content://media/external/images/media/52|Today, 09:12|1"), rows("SELECT * FROM status"));

        waitUntil(() -> tab.findViewById(R.id.viewInfo).getVisibility() == View.VISIBLE);
        NewStatusActivity edit = open(row(tab, R.id.statusViewList, 0));
        assertTrue(((SwitchButton) edit.findViewById(R.id.swStatusView)).isChecked());
        ((EditText) edit.findViewById(R.id.edtNewStatusName)).setText("Ada L.");
        flip(edit);
        edit.findViewById(R.id.btnNewStatusSave).performClick();
        assertTrue(edit.isFinishing());
        // The row keeps id 1, so it was updated in place; the picture is kept and viewed is back
        // to 0.
        assertEquals(Arrays.asList("1|Ada L.|content://media/external/images/media/52|Today, 09:12|0"), rows("SELECT * FROM status"));

        // The status moves to the unviewed list, and the emptied viewed header hides.
        waitUntil(() -> tab.findViewById(R.id.unviewInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.viewInfo).getVisibility());
        NewStatusActivity delete = open(row(tab, R.id.statusUnViewList, 0));
        delete.findViewById(R.id.btnStatusDelete).performClick();
        assertTrue(delete.isFinishing());
        assertEquals(Collections.emptyList(), rows("SELECT * FROM status"));
        waitUntil(() -> tab.findViewById(R.id.unviewInfo).getVisibility() == View.GONE);
    }

    @Test
    public void statusDaoNumbersUpdatesAndDeletesByIdNewestFirst() {
        List<List<Status>> seen = new ArrayList<>();
        // Each list the view model emits is kept; the last one reflects the current table.
        new StatusViewModel(dao).getStatusData().observeForever(seen::add);
        dao.insertStatus(new Status(0, "Ada", "a", "x", false));
        dao.insertStatus(new Status(0, "Bob", "b", null, true));
        dao.insertStatus(new Status(7, "Cy", "c", "z", false));
        waitUntil(() -> !seen.isEmpty() && seen.get(seen.size() - 1).size() == 3);
        List<Status> newest = seen.get(seen.size() - 1);
        // Ids 1 and 2 were generated and 7 kept as given; the list runs from the highest id down.
        assertEquals(Arrays.asList(7, 2, 1), Arrays.asList(newest.get(0).getStatusId(), newest.get(1).getStatusId(), newest.get(2).getStatusId()));
        assertNull(newest.get(1).getStatusDescription());
        assertTrue(newest.get(1).isViewed());

        dao.updateStatus(new Status(2, "Bea", "b2", "y", false));
        // Updating an id that has no row changes nothing and adds no row.
        dao.updateStatus(new Status(99, "Nobody", "n", "n", true));
        // Only the id matches, yet row 1 is removed: deletion goes by key.
        dao.deleteStatus(new Status(1, "other", "", null, true));
        assertEquals(Arrays.asList("7|Cy|c|z|0", "2|Bea|b2|y|0"), rows("SELECT * FROM status ORDER BY statusId DESC"));
        waitUntil(() -> seen.get(seen.size() - 1).size() == 2 && "Bea".equals(seen.get(seen.size() - 1).get(1).getName()));
    }
}
