/*
 * On every broadcast it receives, starts AppsLockService and then opens LockActivity in a new
 * task, because a receiver has no task of its own to launch an activity into.
 */
package com.garvilor.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent orderIntent = new Intent(context, AppsLockService.class);
		context.startService(orderIntent);
		Intent callIntent = new Intent(context, LockActivity.class);
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}
}
