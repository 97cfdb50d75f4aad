/*
 * Round-trips a list of ModConfig.Mod through SerializeUtil with compression on both sides, then
 * checks the statuses. Also checks that ModConfig.create throws NameNotFoundException in this test
 * app.
 */
package com.zaltelio.xposed;

import static org.junit.Assert.*;

import android.content.pm.PackageManager;

import com.zaltelio.utils.objectstream.SerializeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModConfigTest {

	@Test
	public void modsComeBackAsTheConfigStoresThem() throws Throwable {
		ModConfig.Mod mod = new ModConfig.Mod("com.example.mod");
		mod.setStatus("com.example.app", true);
		mod.setStatus("com.example.off", false);
		ArrayList<ModConfig.Mod> mods = new ArrayList<>();
		mods.add(mod);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SerializeUtil.getInstance().setCompress(true).serialize(out, mods);

		// The same compress flag is used for reading as for writing.
		ArrayList<ModConfig.Mod> back = (ArrayList<ModConfig.Mod>) SerializeUtil.getInstance().setCompress(true)
				.deserialize(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(mods, back);
		// The range is compared on its own as well as through the list's equals.
		assertEquals(mod.getRange(), back.get(0).getRange());
		// An app that was never set reads as false rather than throwing.
		assertFalse(back.get(0).getStatus("com.example.never"));
	}

	@Test(expected = PackageManager.NameNotFoundException.class)
	public void configCannotBeCreatedUnderTheEncodedPackageName() throws Throwable {
		// ModConfig compares the app's package with a still-encoded name, then asks for that package
		ModConfig.create(RuntimeEnvironment.getApplication());
	}
}
