/*
 * Keeps at most one ProgressDialog in a static field. Showing replaces a dialog owned by another
 * activity. Hiding dismisses whatever dialog is current, whichever activity is passed in.
 */
package com.mellerel.framework.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** One shared progress dialog, shown and dismissed on the UI thread. */
public class ProgressBarUtil {
	private static ProgressDialog sDialog = null;

	public static void showProgressBar(final Activity activity) {
		// This check skips the post, and the posted runnable checks again because the activity may
		// start finishing in between.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (sDialog != null) {
					// Showing again for the same activity changes nothing, so repeated calls do
					// not stack dialogs.
					if (sDialog.isShowing() && sDialog.getOwnerActivity() == activity) {
						return;
					}
					// A dialog owned by another activity, or one no longer showing, is dismissed
					// and replaced.
					dismiss();
				}
				sDialog = new ProgressDialog(activity);
				sDialog.setOwnerActivity(activity);
				// The back key and outside taps cannot close it; only hideProgressBar does.
				sDialog.setCancelable(false);
				sDialog.setMessage("Loading...");
				sDialog.show();
			}
		});
	}

	public static void hideProgressBar(Activity activity) {
		if (activity == null) {
			return;
		}
		// a finishing activity still gets its dialog dismissed (no leaked window)
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (sDialog != null) {
			try {
				sDialog.dismiss();
			} catch (Exception e) {
				// Dismissing a dialog whose window is gone can throw. The error is only logged.
				MelleRelLog.e("ProgressBarUtil", "dismiss: " + e.getMessage());
			}
			// Cleared even after a failed dismiss, so the next show starts fresh.
			sDialog = null;
		}
	}
}
