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
        // The stored address must still open after a restart, so the app keeps its read access.
        boolean kept = false;
        for (android.content.UriPermission held : requester.getContentResolver().getPersistedUriPermissions()) {
            kept |= held.getUri().equals(Uri.parse(uri)) && held.isReadPermission();
        }
        if (!kept) {
            throw new AssertionError("read access to " + uri + " was not kept");
        }
        return request.intent;
    }
    /** Serves a small PNG at the URI, as the gallery would for a picked image. */
    public static String image(String uri) {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse(uri), () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** The drawable resource shown, or -1 for a loaded picture. */
    public static int shownRes(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Text of the Snackbar shown last in the activity's window, or null. */
    public static String snackbarText(Activity activity) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        String text = null;
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v.getId() == com.google.android.material.R.id.snackbar_text) {
                text = ((android.widget.TextView) v).getText().toString();
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return text;
    }
    /** The rows a query finds, each as its columns joined by '|'. */
    public static java.util.List<String> rows(String sql) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (android.database.Cursor c = FakeChatDbManager.Companion.getInstance().query(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
