package com.ralnorix.jz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

// messages from the SDK side back to the game
public class JniInterface {
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// back to the login view
				Log.i("FG", "back to login");
				YZJniInterface.Login();
				break;
			case 4:
				Log.i("FG", "logout failed");
				break;
			case 7:
				Log.i("FG", "login view flag = " + msg.arg1);
				break;
			default:
				break;
			}
		}
	};
}
