/*
 * Reads the installed package's ApplicationInfo from the PackageManager and checks that its
 * backupAgentName is the BackupAgent class name.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {
	/** Job 15: Android finds the backup agent through the manifest. */
	@Test
	public void registeredInManifest() throws Exception {
		ApplicationInfo info = Host.app().getPackageManager().getApplicationInfo(Host.app().getPackageName(), 0);
		assertEquals(BackupAgent.class.getName(), info.backupAgentName);
	}
}
