// Stand-in for the intro-hint library (not served here): a hint laid over the screen once per
// usage id (remembered in its own SharedPreferences), dismissed by a tap.
package b.a.a.i;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.a.a.f.b_2;
import b.a.a.f.c_2;

public class a_2 {

    public static class f {

        private final Activity activity;
        private int delayMillis;
        private String text;
        private String usageId;

        public f(Activity activity) {
            this.activity = activity;
        }

        public void a(boolean value) {
        }

        public void b(boolean value) {
        }

        public void c(boolean value) {
        }

        public void d(boolean value) {
        }

        public void a(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        public void a(String text) {
            this.text = text;
        }

        public void b(String usageId) {
            this.usageId = usageId;
        }

        public void a(b_2 focus) {
        }

        public void a(c_2 gravity) {
        }

        public void a(b.a.a.f.f shape) {
        }

        /** The hint covers the whole screen, so the target view is under it. */
        public void a(View target) {
        }

        public void b() {
            new Handler(Looper.getMainLooper()).postDelayed(this::show, delayMillis);
        }

        private void show() {
            SharedPreferences seen = activity.getSharedPreferences("intro_hint", Context.MODE_PRIVATE);
            if (seen.getBoolean(usageId, false)) {
                return;
            }
            seen.edit().putBoolean(usageId, true).apply();
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(0xCC000000);
            TextView hint = new TextView(activity);
            hint.setText(text);
            hint.setTextColor(Color.WHITE);
            hint.setTextSize(18);
            hint.setGravity(Gravity.CENTER);
            hint.setPadding(48, 48, 48, 48);
            overlay.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            overlay.setOnClickListener(v -> decor.removeView(overlay));
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
