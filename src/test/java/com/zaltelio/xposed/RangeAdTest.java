/*
 * Tests RangeAd, a list adapter over installed PackageInfo entries for one Mod. Each row shows the
 * app's label, version and icon, with the data view hidden. Its check box reflects the status
 * stored in the Mod, and a click flips that status. A row view reused for another position must be
 * refilled in place.
 */
package com.zaltelio.xposed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeAdTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Installs the package through Robolectric's package manager shadow and reads it back, so the
	 * adapter gets the info, label included, as the package manager returns it.
	 */
	private PackageInfo install(String pkg, String label, String version) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		return context.getPackageManager().getPackageInfo(pkg, 0);
	}

	@Test
	public void rowsShowEachAppAndAClickStoresItsState() throws Exception {
		PackageManager pm = context.getPackageManager();
		ModConfig.Mod mod = new ModConfig.Mod("com.example.mod");
		// Only the second app starts enabled, so the two rows begin in opposite states.
		mod.setStatus("com.example.two", true);
		// no ModConfig can be created here (EnUtil is a placeholder): the null config's save
		// falls into the adapter's own catch
		RangeAd adapter = new RangeAd(context, Arrays.asList(install("com.example.one", "One", "1.0"),
				install("com.example.two", "Two", "2.5")), null, mod);
		FrameLayout parent = new FrameLayout(context);

		View first = adapter.getView(0, null, parent);
		assertEquals("One", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("1.0", ((TextView) first.findViewById(R.id.version)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.data).getVisibility());
		assertNotNull(((ImageView) first.findViewById(R.id.icon)).getDrawable());
		CheckBox ok = first.findViewById(R.id.ok);
		assertFalse(ok.isChecked());

		// performClick toggles the box and runs its listener, which writes the new state into mod.
		ok.performClick();
		assertTrue(mod.getStatus("com.example.one"));

		View second = adapter.getView(1, first, parent);
		// Passing the first row as convertView gives the same view back, refilled for the second
		// app.
		assertSame(first, second);
		assertEquals("Two", ((TextView) second.findViewById(R.id.name)).getText().toString());
		// The reused box must show the second app's stored true, not the first row's state.
		assertTrue(((CheckBox) second.findViewById(R.id.ok)).isChecked());
		((CheckBox) second.findViewById(R.id.ok)).performClick();
		assertFalse(mod.getStatus("com.example.two"));
	}
}
