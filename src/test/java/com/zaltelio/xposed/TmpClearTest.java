/*
 * Checks that starting LogCatActivity deletes the suffixed files in a private folder that name
 * either a package that is not installed or one installed with another certificate. A file without
 * the suffix must remain.
 */
package com.zaltelio.xposed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.zaltelio.utils.EnUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpClearTest {

	@Test
	public void startingTheAppDeletesFilesOfPackagesNotInstalledWithTheCertificate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// A made-up signature, so this package is installed but not with the app's certificate.
		other.signatures = new Signature[] { new Signature("0102") };
		shadowOf(context.getPackageManager()).installPackage(other);

		// folder and suffix as TmpClear names them (still encoded: EnUtil is a placeholder)
		File dir = context.getFileStreamPath(EnUtil.de("\u4ec4\u4e4c\u4e94\u4e8c\u4ef6\u4ee6\u4e92\u4e62\u4ea2"));
		String suffix = EnUtil.de("\u4e6a\u4e98\u4e10\u4ec8\u4e42\u4ec2\u4eb2\u4e86\u4e6e");
		dir.mkdirs();
		File missing = new File(dir, "com.example.gone" + suffix);
		File otherCert = new File(dir, "com.example.other" + suffix);
		File plain = new File(dir, "notes.txt");
		assertTrue(missing.createNewFile() && otherCert.createNewFile() && plain.createNewFile());

		Robolectric.buildActivity(LogCatActivity.class).setup();
		// The test polls up to 500 times 10 ms because the deletion may finish after setup
		// returns.
		for (int i = 0; i < 500 && (missing.exists() || otherCert.exists()); i++)
			Thread.sleep(10);

		assertFalse(missing.exists());
		assertFalse(otherCert.exists());
		// notes.txt has no suffix, so it must survive.
		assertTrue(plain.exists());
	}
}
