/*
 * Shows an installed app's icon in an image view, loaded through the view's own package manager.
 */
package com.zaltelio.xposed;

import android.content.pm.PackageInfo;
import android.widget.ImageView;

public class IconLoader {

	public static void loadIcon(ImageView view, PackageInfo info) {
		view.setImageDrawable(info.applicationInfo.loadIcon(view.getContext().getPackageManager()));
	}
}
