/*
 * Background task that deletes files from a subdirectory of the app's files directory when the
 * package a file belongs to is not installed with the expected signature. For each file whose name
 * contains a fixed marker, the text before the last occurrence of the marker is taken as the
 * package name and looked up through PackageManager. Files without the marker are left alone.
 */
package com.zaltelio.xposed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zaltelio.utils.EnUtil;
import com.zaltelio.utils.ThreadUtil;

import java.io.File;

public class TmpClear implements ThreadUtil.Run {

    private final Context context;

    public TmpClear(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File[] files = context.getFileStreamPath(EnUtil.de("\u4ec4\u4e4c\u4e94\u4e8c\u4ef6\u4ee6\u4e92\u4e62\u4ea2")).listFiles();
        // listFiles returns null when the path is missing or is not a directory, and then there is
        // nothing to clean.
        if (files == null)
            return;
        for (File file : files) {
            String fileName = file.getName();
            int i = fileName.lastIndexOf(EnUtil.de("\u4e6a\u4e98\u4e10\u4ec8\u4e42\u4ec2\u4eb2\u4e86\u4e6e"));
            // Names without the marker are not tied to a package and are kept.
            if (i == -1)
                continue;
            // For a name made of a package name, the marker and a suffix, this yields just the
            // package name.
            String beforeFile = fileName.substring(0, i);
            if (!isInstall(beforeFile))
                file.delete();
        }
    }

    private boolean isInstall(String pkg) {
        PackageManager management = context.getPackageManager();
        boolean isInstall = false;
        // A package that is not installed makes getPackageInfo throw, which is caught and leaves
        // false, so the file is deleted.
        try {
            // installed and signed with the expected certificate
            if (management.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES).signatures[0].hashCode() == -1247579286)
                isInstall = true;
        } catch (Throwable e) {
        }
        return isInstall;
    }
}
