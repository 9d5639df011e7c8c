/*
 * Receives broadcasts and routes them by action: boot starts the Service, media mount reloads
 * icons, C.ACTION_RELOAD reloads icons and opens MainActivity, and any other action is logged as
 * an error.
 */
package kr.meldarix.carrierplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// 시작시
			Service.start(context);
		}
		else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			// 외부저장소
			((Application)context.getApplicationContext()).doIconReload(true);
		}
		else if (C.ACTION_RELOAD.equals(action)) {
			// 아이콘팩 갱신
			((Application)context.getApplicationContext()).doIconReload(true);
			Intent i = new Intent(context, MainActivity.class);
			// The context here is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else {
			Trace.error("action = " + action);
		}
	}

}
