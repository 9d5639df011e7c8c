/*
 * Registers the app's default shared-preferences file, the package name plus "_preferences", with
 * Android backup under the key "preferences".
 */
package kr.meldarix.carrierplan;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate() {
		addHelper("preferences", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
	}
}
