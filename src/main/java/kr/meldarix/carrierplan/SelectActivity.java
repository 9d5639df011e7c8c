/*
 * Shows a title and a choice list in a dialog over this activity, starts the action chosen, then
 * finishes; cancelling the dialog also finishes the activity.
 */
package kr.meldarix.carrierplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

public class SelectActivity extends BaseActivity {
	private AlertDialog.Builder builder;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		builder = new AlertDialog.Builder(SelectActivity.this);
		builder.setTitle(R.string.dialog_click_select_t);
		builder.setView(list);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// The labels are ordered 1, 2, 4, 3, so the index in the switch below follows array
		// position, not the resource suffix: index 2 opens the icon pack and index 3 starts a
		// sync.
		builder.setItems(new String[]{
			getString(R.string.p_widget_action_et_1),
			getString(R.string.p_widget_action_et_2),
			getString(R.string.p_widget_action_et_4),
			getString(R.string.p_widget_action_et_3),
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 선택중
				switch (which) {
				case 0:
					// 시작
					startActivity(new Intent(SelectActivity.this, MainActivity.class));
					break;
				case 1:
					// 설정
					startActivity(new Intent(SelectActivity.this, PreferenceActivity.class));
					break;
				case 2:
					// 아이콘팩
					C.launchIconpack(SelectActivity.this);
					break;
				case 3:
					// 동기화
					startService(C.create(C.ACTION_SYNC, SelectActivity.this, Service.class));
					break;
				default:
					Trace.error("which = " + which);
					break;
				}
				// Runs after every branch, including the logged default, so the activity always
				// closes once a choice is made.
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}
}
