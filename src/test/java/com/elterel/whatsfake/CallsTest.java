/*
 * Robolectric tests of the calls tab, the NewCallActivity form and CallDao. Each test starts from
 * a fresh database; UI tests open page 3 of ChatActivity's ViewPager and reach the new-call form
 * by clicking a view and building the activity from the intent that click started. Helpers lay out
 * the RecyclerView so its rows exist, read text and shown drawables, and answer list dialogs.
 * Tests wait with waitUntil, because rows arrive through the DAO's Flow.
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

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elterel.whatsfake.activity.ChatActivity;
import com.elterel.whatsfake.activity.NewCallActivity;
import com.elterel.whatsfake.adapter.CallListAdapter;
import com.elterel.whatsfake.persistence.dao.CallDao;
import com.elterel.whatsfake.persistence.entity.CallEntity;
import com.elterel.whatsfake.viewmodel.CallsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private CallDao dao;
    private ChatActivity main;

    @Before
    public void setUp() {
        dao = TestSupport.freshDatabase().getCallDao();
    }

    /**
     * Page 3 of the pager is the calls tab. settle lets the page's fragment create its view before
     * requireView reads it.
     */
    private View callsTab() {
        main = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        TestSupport.settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).requireView();
    }

    /**
     * Measuring and laying out the list by hand creates its child rows. With 1000×2000 there is
     * room for every row here, so child position equals list position.
     */
    private static View row(View tab, int position) {
        RecyclerView list = tab.findViewById(R.id.callList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /**
     * Accepts either a row view or an activity, so the same helpers work on rows and on screens.
     */
    private static View find(Object in, int id) {
        return in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    /**
     * Returns the resource id that shownRes reports for the drawable. The tests wait for -1 after
     * a photo has loaded in place of a resource image.
     */
    private static int icon(Object in, int id) {
        return shownRes(((ImageView) find(in, id)).getDrawable());
    }

    /**
     * The click records an intent instead of starting anything. getNextStartedActivity returns
     * that intent, and the form is built from it, so its extras show whether a call was passed.
     */
    private NewCallActivity open(View clicked) {
        clicked.performClick();
        return Robolectric.buildActivity(NewCallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the choice dialog, selects item index item, and confirms. The tests show that index 1,
     * 2 or 3 selects that stored value and index 0 clears the choice.
     */
    private static void choose(View button, int item) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /**
     * After 800 ms of virtual time the screen must still be open; the snackbar text tells which
     * check refused the save.
     */
    private static String saveRefused(NewCallActivity screen) {
        screen.findViewById(R.id.btnNewCallSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(screen.isFinishing());
        return TestSupport.snackbarText(screen);
    }

    @Test
    public void callsListShowsRowsNewestFirstAndOpensTheEditor() {
        View tab = callsTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtFirstCallMsg).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.callList).getVisibility());
        // Both the empty-list message and the add button open the form without extras, which means
        // a new call.
        assertNull(open(tab.findViewById(R.id.txtFirstCallMsg)).getIntent().getExtras());
        assertNull(open(tab.findViewById(R.id.fabNewCall)).getIntent().getExtras());

        // Ids 1, 2 and 3 are assigned in order, and the list sorts by callId descending, so Cy
        // (3), Bob (2) and Ada (1) appear in that order.
        dao.insertCall(new CallEntity(0, "Ada", image("content://media/external/images/media/61"), "Yesterday, 10:00", 1, 1));
        dao.insertCall(new CallEntity(0, "Bob", "", "Today, 08:15", 2, 2));
        dao.insertCall(new CallEntity(0, "Cy", "", "Today, 09:30", 1, 3));
        waitUntil(() -> tab.findViewById(R.id.callList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.txtFirstCallMsg).getVisibility());
        View cy = row(tab, 0), bob = row(tab, 1), ada = row(tab, 2);
        assertEquals(Arrays.asList("Cy", "Bob", "Ada"), Arrays.asList(text(cy, R.id.txtCallUserName),
                text(bob, R.id.txtCallUserName), text(ada, R.id.txtCallUserName)));
        assertEquals("Today, 08:15", text(bob, R.id.txtCallDesc));
        // Type 2 shows the video icon and type 1 the phone icon; status 1, 2 and 3 show
        // leftdownacp, leftdownrej and rightup.
        assertEquals(R.drawable.callvideolist, icon(bob, R.id.imgCallType));
        assertEquals(R.drawable.callphonelist, icon(cy, R.id.imgCallType));
        assertEquals(R.drawable.leftdownacp, icon(ada, R.id.imgCallStatus));
        assertEquals(R.drawable.leftdownrej, icon(bob, R.id.imgCallStatus));
        assertEquals(R.drawable.rightup, icon(cy, R.id.imgCallStatus));
        waitUntil(() -> icon(ada, R.id.imgCallUserPhoto) == -1);
        // An empty imagePath shows the avatar resource.
        assertEquals(R.drawable.avatar, icon(bob, R.id.imgCallUserPhoto));

        NewCallActivity edit = open(bob);
        assertEquals("Bob", text(edit, R.id.edtNewCallName));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnCallDelete).getVisibility());

        // Rebinding a row with a null description shows an empty string rather than stale text.
        RecyclerView list = tab.findViewById(R.id.callList);
        ((CallListAdapter.CallViewHolder) list.getChildViewHolder(bob))
                .bind(new CallEntity(0, "Dee", "", null, 1, 1), c -> { }, false);
        assertEquals("", text(bob, R.id.txtCallDesc));
    }

    @Test
    public void callIsCreatedEditedAndDeleted() {
        View tab = callsTab();
        NewCallActivity create = open(tab.findViewById(R.id.fabNewCall));
        ((EditText) create.findViewById(R.id.edtNewCallName)).setText(" Ada ");
        choose(create.findViewById(R.id.btnChooseCallType), 2);
        // Once a type is chosen, its button is hidden and the chosen type's icon is shown instead.
        assertEquals(View.GONE, create.findViewById(R.id.btnChooseCallType).getVisibility());
        assertEquals(R.drawable.callvideolist, icon(create, R.id.imgSelectedCallType));
        choose(create.findViewById(R.id.btnChooseCallStatus), 2);
        assertEquals(R.drawable.leftdownrej, icon(create, R.id.imgSelectedCallStatus));
        ((EditText) create.findViewById(R.id.edtNewCallLastSeen)).setText("Today, 08:15");
        TestSupport.grantStorage();
        create.findViewById(R.id.imgNewCallPhoto).performClick();
        TestSupport.answerDexter(create);
        TestSupport.pickImage(create, image("content://media/external/images/media/62"));
        waitUntil(() -> icon(create, R.id.imgNewCallPhoto) == -1);
        create.findViewById(R.id.btnNewCallSave).performClick();
        assertTrue(create.isFinishing());
        // The first call saved gets callId 1. The row lists callId, name, imagePath,
        // callDescription, callType and callStatus, here type 2 and status 2 from the two choices.
        assertEquals(Collections.singletonList("1|Ada|content://media/external/images/media/62|Today, 08:15|2|2"),
                rows("SELECT * FROM call"));

        waitUntil(() -> tab.findViewById(R.id.callList).getVisibility() == View.VISIBLE);
        NewCallActivity edit = open(row(tab, 0));
        assertEquals(R.drawable.callvideolist, icon(edit, R.id.imgSelectedCallType));
        // Editing keeps callId 1 and changes only the status, to 3.
        choose(edit.findViewById(R.id.imgSelectedCallStatus), 3);
        assertEquals(R.drawable.rightup, icon(edit, R.id.imgSelectedCallStatus));
        edit.findViewById(R.id.btnNewCallSave).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Collections.singletonList("1|Ada|content://media/external/images/media/62|Today, 08:15|2|3"),
                rows("SELECT * FROM call"));

        // The row is read again, because the list rebinds after the update arrives.
        waitUntil(() -> row(tab, 0) != null && icon(row(tab, 0), R.id.imgCallStatus) == R.drawable.rightup);
        NewCallActivity delete = open(row(tab, 0));
        delete.findViewById(R.id.btnCallDelete).performClick();
        assertTrue(delete.isFinishing());
        assertEquals(Collections.emptyList(), rows("SELECT * FROM call"));
        waitUntil(() -> tab.findViewById(R.id.txtFirstCallMsg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void callFormChecksNameThenTypeThenStatus() {
        NewCallActivity screen = Robolectric.buildActivity(NewCallActivity.class).setup().get();
        // The checks run in order: an empty name is refused first, then a missing type, then a
        // missing status.
        assertEquals(screen.getString(R.string.requiredName), saveRefused(screen));
        ((EditText) screen.findViewById(R.id.edtNewCallName)).setText("Ada");
        assertEquals(screen.getString(R.string.requireCallType), saveRefused(screen));
        choose(screen.findViewById(R.id.btnChooseCallType), 1);
        // Item 0 clears the chosen type: its button comes back and the save is again refused for
        // the type.
        choose(screen.findViewById(R.id.imgSelectedCallType), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnChooseCallType).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imgSelectedCallType).getVisibility());
        assertEquals(screen.getString(R.string.requireCallType), saveRefused(screen));
        choose(screen.findViewById(R.id.btnChooseCallType), 1);
        assertEquals(screen.getString(R.string.requireCallStatus), saveRefused(screen));
        // None of the refused saves wrote a row.
        assertEquals(Collections.emptyList(), rows("SELECT * FROM call"));
    }

    @Test
    public void callDaoNumbersUpdatesAndDeletesByIdNewestFirst() {
        List<List<CallEntity>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner; each emitted list is appended, so the latest
        // list is last.
        new CallsViewModel(dao).getCallData().observeForever(seen::add);
        dao.insertCall(new CallEntity(0, "Ada", "a", "x", 1, 1));
        dao.insertCall(new CallEntity(0, "Bob", "b", null, 2, 2));
        // The explicit id 7 is kept, while the two inserts with 0 got 1 and 2, so newest-first
        // order is 7, 2, 1.
        dao.insertCall(new CallEntity(7, "Cy", "c", "z", 1, 3));
        waitUntil(() -> !seen.isEmpty() && seen.get(seen.size() - 1).size() == 3);
        List<CallEntity> newest = seen.get(seen.size() - 1);
        assertEquals(Arrays.asList(7, 2, 1), Arrays.asList(newest.get(0).getCallId(), newest.get(1).getCallId(), newest.get(2).getCallId()));
        assertNull(newest.get(1).getCallDescription());
        assertEquals(2, newest.get(1).getCallType());

        // The update rewrites every column of row 2. Updating id 99 matches no row and adds none.
        dao.updateCall(new CallEntity(2, "Bea", "b2", "y", 1, 3));
        dao.updateCall(new CallEntity(99, "Nobody", "n", "n", 2, 2));
        // Delete matches only callId 1; the other field values do not matter.
        dao.deleteCall(new CallEntity(1, "other", "", null, 0, 0));
        assertEquals(Arrays.asList("7|Cy|c|z|1|3", "2|Bea|b2|y|1|3"), rows("SELECT * FROM call ORDER BY callId DESC"));
        waitUntil(() -> seen.get(seen.size() - 1).size() == 2 && "Bea".equals(seen.get(seen.size() - 1).get(1).getName()));
    }
}
