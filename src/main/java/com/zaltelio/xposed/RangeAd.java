/*
 * ListView adapter that shows a list of installed packages, each with an icon, a label, a version
 * and a checkbox. The checkbox shows and edits one Mod's flag map, using the row's package name as
 * the key. Each click stores the new state in the Mod, redraws the list and saves the whole
 * ModConfig, ignoring save errors.
 */
package com.zaltelio.xposed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RangeAd extends BaseAdapter {

    private final List<PackageInfo> pinfo;
    private final ModConfig.Mod mod;
    private final Context context;
    private final ModConfig config;
    private final PackageManager packageManager;

    public RangeAd(Context context, List<PackageInfo> pinfo, ModConfig config, ModConfig.Mod mod) {
        this.context = context;
        this.pinfo = pinfo;
        this.config = config;
        this.mod = mod;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return pinfo.size();
    }

    @Override
    public PackageInfo getItem(int i) {
        return pinfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused and refilled; only a missing one is inflated.
        if (convertView == null)
            view = LayoutInflater.from(context).inflate(R.layout.item, null);
        else
            view = convertView;

        PackageInfo info = getItem(i);

        ImageView icon = view.findViewById(R.id.icon);
        TextView name = view.findViewById(R.id.name);
        TextView pkg = view.findViewById(R.id.data);
        // The package name field is hidden in this list.
        pkg.setVisibility(View.GONE);
        TextView version = view.findViewById(R.id.version);
        CheckBox ok = view.findViewById(R.id.ok);

        IconLoader.loadIcon(icon, info);

        name.setText(info.applicationInfo.loadLabel(packageManager));
        version.setText(info.versionName);
        // Packages that are not yet in the map show as unchecked.
        ok.setChecked(mod.getStatus(info.packageName));
        // The listener is replaced on each bind, so a recycled row always edits its current
        // package.
        ok.setOnClickListener(v2 -> {
            mod.setStatus(info.packageName, ok.isChecked());
            // Redraws the visible rows from the updated flags.
            notifyDataSetChanged();
            try {
                // Saves every Mod to both files, not just this one.
                config.save();
            } catch (Throwable e) {
            }
        });
        return view;
    }
}
