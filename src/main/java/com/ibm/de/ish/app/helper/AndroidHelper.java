package com.ibm.de.ish.app.helper;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AndroidHelper {

	/**
	 * isAppRunning.
	 * 
	 * checks if our app is currently running on top of the activity stack
	 * 
	 * @param context
	 *            context of this app
	 * @return whether app is running on top of the activity stack
	 */
	public static boolean isAppRunning(Context context) {
		boolean flag = false;
		if (context != null) {
			// Any failure, including a missing activity service, is swallowed, so callers always
			// get false rather than an exception.
			try {
				android.app.ActivityManager am = (android.app.ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// the activity
				ComponentName cn;

				// Only the topmost task is requested. An empty list or a task without a top
				// activity leaves the result false.
				List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfo = am
						.getRunningTasks(1);
				if (runningTaskInfo.size() > 0)
					cn = runningTaskInfo.get(0).topActivity;
				else
					cn = null;

				if (cn != null)
					// check if this activity is of our application
					flag = cn.getPackageName().equals(context.getPackageName());
			} catch (Exception e) {
				// do nothing, flag is already false
			}
		}
		return flag;
	}
}
