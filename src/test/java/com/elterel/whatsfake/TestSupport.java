package com.elterel.whatsfake;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a fresh database, waiting for Room's background work, storage access and the picker. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Each test gets the database of its own application: the singleton of an earlier test is dropped. */
    public static FakeChatDbManager freshDatabase() {
        FakeChatDbManager old = FakeChatDbManager.Companion.getInstance();
        if (old != null) {
            old.close();
        }
        FakeChatDbManager.Companion.setInstance(null);
        return FakeChatDbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (Room's flows deliver from background threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the queued work of the main looper and Room's threads settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Answers Dexter's request as the platform would: Dexter starts its own activity from the
     * requesting one, which then asks the system; the storage permission is already granted.
     */
    public static void answerDexter(Activity requester) {
        ShadowActivity shadow = shadowOf(requester);
        Intent started = shadow.getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (started != null && started.getComponent() != null
                && started.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            Robolectric.buildActivity(DexterActivity.class, started).setup();
        }
        settle();
    }

    /** Returns the picked image to the activity that opened the picker, as the picker would. */
    public static Intent pickImage(Activity requester, String uri) {
        ShadowActivity shadow = shadowOf(requester);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("no picker was opened");
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        settle();
        return request.intent;
    }
}
