package kr.meldarix.carrierplan;

import android.app.backup.BackupAgentHelper;

public class BackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate() {
	}
}
