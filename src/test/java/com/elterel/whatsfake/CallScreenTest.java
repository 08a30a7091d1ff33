/*
 * Robolectric test of the CallVoice screen, which is started with a Chat in the "active_user"
 * extra. It checks the title, the contact's name, and the contact's photo once it has loaded and
 * been scaled. It then checks that the Chronometer advances with the main looper's virtual clock
 * and stops advancing after the decline button is pressed.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterel.whatsfake.activity.CallVoice;
import com.elterel.whatsfake.persistence.entity.Chat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    @Before
    public void setUp() {
        // Each test starts from an empty database.
        TestSupport.freshDatabase();
        // Windows count as shown, as on a device, so the Chronometer ticks.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @After
    public void tearDown() {
        // The property is cleared so that it does not affect the next test run in the same JVM.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void callShowsTitleContactAndTimerAndDeclineStopsIt() throws Exception {
        // The photo is a 37×23 PNG in the cache directory, passed to the screen as a file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "anna.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Chat chat = new Chat();
        chat.setName("Anna");
        chat.setImagePath(Uri.fromFile(photo).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallVoice.class).putExtra("active_user", chat);
        CallVoice call = Robolectric.buildActivity(CallVoice.class, intent).setup().get();

        assertEquals("FAKE CHAT VOICE CALL", ((TextView) call.findViewById(R.id.appVoiceTitle)).getText().toString());
        assertEquals("Anna", ((TextView) call.findViewById(R.id.txtCallVoiceName)).getText().toString());
        ImageView image = call.findViewById(R.id.imgCallVoiceUserImage);
        // The image loads asynchronously, so the test waits for it. 37×23 shown 160 wide keeps its
        // ratio: 23 × 160 / 37 ≈ 99.5, which truncates to 99.
        TestSupport.waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 99);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Chronometer timer = call.findViewById(R.id.chronometer);
        assertEquals("00:00", timer.getText().toString());
        // Advancing the looper's clock 5 s makes the Chronometer read 00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", timer.getText().toString());

        call.findViewById(R.id.lyDeclineCall).performClick();
        assertTrue(call.isFinishing());
        // Three more virtual seconds leave 00:05, which shows that declining stopped the timer as
        // well as finishing the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:05", timer.getText().toString());
    }
}
