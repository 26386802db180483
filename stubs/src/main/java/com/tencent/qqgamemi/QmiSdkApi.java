// Stand-in for the store's float-window SDK, written for this project (the real SDK is not available).
package com.tencent.qqgamemi;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QmiSdkApi {
	// tag of the float view, for tests
	public static final String TAG_VIEW = "qmi_float";

	// adds one small view to the activity's content (once)
	public static void showQMi(final Activity activity, String s) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				if (content == null || content.findViewWithTag(TAG_VIEW) != null) {
					return;
				}
				TextView v = new TextView(activity);
				v.setTag(TAG_VIEW);
				v.setText("QMi");
				v.setTextColor(Color.WHITE);
				v.setBackgroundColor(0xFF2A7FD4);
				v.setPadding(16, 8, 16, 8);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.START);
				content.addView(v, lp);
			}
		});
	}

	// removes the float view
	public static void hideQMi(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				View v = content == null ? null : content.findViewWithTag(TAG_VIEW);
				if (v != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
			}
		});
	}
}
