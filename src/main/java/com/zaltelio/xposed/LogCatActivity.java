/*
 * Shows the contents of a log file kept in the directory returned by TmpGet.get(), and lets the
 * user refresh, scroll, share, save a copy of or empty that file. On creation it starts a TmpClear
 * pass in the background and calls loadLog. loadLog shows a progress dialog that cannot be
 * cancelled and hands it to a Task. The Task reads the file on a ThreadUtil worker, then on the UI
 * thread sets the text, resets both scroll views and dismisses the dialog. Each menu action
 * rebuilds the file from the same EnUtil.de argument, so reading, sharing, copying and clearing
 * all act on one file.
 */
package com.zaltelio.xposed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zaltelio.utils.DensityUtil;
import com.zaltelio.utils.EnUtil;
import com.zaltelio.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class LogCatActivity extends AppCompatActivity {
    /**
     * scroll moves the text vertically and scroll2 moves it horizontally; each load returns both
     * to the origin.
     */
    private ScrollView scroll;
    private HorizontalScrollView scroll2;
    private TextView logtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcat);

        scroll = findViewById(R.id.scroll);
        scroll2 = findViewById(R.id.scroll2);
        logtext = findViewById(R.id.logtext);

        // The cleanup runs on its own worker, and nothing orders it against the load started on
        // the next line.
        ThreadUtil.exec(new TmpClear(this));
        loadLog();
    }
	
	/**
	 * Each call builds a new dialog and a new Task, so pressing refresh or clear during a load
	 * starts a second read with its own dialog.
	 */
	private void loadLog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 20 dp converted to pixels; the same value sets the padding and the gap to the right of
		// the spinner.
		int dip = (int)new DensityUtil(this).dip2px(20);
		linearLayout.setPadding(dip,dip,dip,dip);
		
		ProgressBar progressBar = new ProgressBar(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = dip;
		linearLayout.addView(progressBar, layoutParams);
		
		TextView textView = new TextView(this);
		textView.setText(EnUtil.de("\u4e6b\u4e9d\u4ec9\u4edb\u4e71\u4e71\u4eeb\u4ed1\u4e79\u4e8b\u4ecd\u4ea9\u4ece\u4e4e\u4ee6\u4ef6\u4e0e"));
		textView.setTextSize(15);
		linearLayout.addView(textView);
		
		dialog.setView(linearLayout);
		AlertDialog dia = dialog.create();
		dia.show();
		
		// The Task is given the dialog because only it knows when the read has finished.
		ThreadUtil.exec(new Task(dia));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                loadLog();
                break;
            case R.id.menu_scroll_down:
                // The target y is the full text height, which is at least the largest scroll
                // offset, so the view stops at the bottom; posting lets any pending layout of a
                // new text finish first.
                scroll.post(() -> scroll.smoothScrollTo(scroll.getScrollX(), logtext.getHeight()));
                break;
            case R.id.menu_scroll_top:
                scroll.post(() -> scroll.smoothScrollTo(scroll.getScrollX(), 0));
                break;
            case R.id.menu_send:

                // Share: the log file is sent to another app chosen by the user.
                File f = new File(TmpGet.get(), EnUtil.de("\u4ea4\u4e64\u4e74\u4ee6\u4ea4\u4e64\u4e74\u4e9a\u4e86\u4e6e\u4e8c\u4eaa"));
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(f);
                } else {
					uri = FileProvider.getUriForFile(this, EnUtil.de("\u4eb1\u4e81\u4ec1\u4e03\u4e31\u4ed9\u4e91\u4e03\u4e69\u4e79\u4e81\u4eb9\u4ed1\u4e51\u4e03\u4e11\u4ee1\u4e41\u4ed1\u4e79\u4e39\u4e81\u4e19\u4ee1\u4e51\u4ed1\u4e39\u4ee6\u4ece\u4e42\u4e92\u4ee6"), f);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Grants the receiving app read access to the content URI.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(EnUtil.de("\u4e6a\u4ee2\u4ee2\u4eda\u4e7a\u4e2a\u4e6a\u4ec2\u4e7a\u4e1a\u4e9a\u4e18\u4efa\u4ec2\u4e5a\u4eda\u4eb6\u4e56\u4e0c\u4e76\u4e8a"));
                startActivity(Intent.createChooser(shareIntent, EnUtil.de("\u4e21\u4e77\u4e0f\u4e11\u4e87\u4e07\u4e12\u4e5a\u4ecc\u4e1e\u4e96")));
				break;
            case R.id.menu_save:
                // Save: copies the log to a new file named from the current date and time, in the
                // same directory.
                Calendar c = Calendar.getInstance();

                // Calendar.MONTH counts from zero, so March comes back as 2 and is written as 3.
                String fileName = String.format(EnUtil.de("\u4e20\u4ecc\u4e84\u4e78\u4e6c\u4e94\u4eac\u4ec4\u4e44\u4e98\u4ec6\u4eac\u4e98\u4ec6\u4e6e\u4e4e\u4e44\u4ec6\u4e6e\u4e2e\u4e44\u4ec6\u4e6e\u4e2e\u4e44\u4e98\u4ec6\u4e6e\u4e2e\u4e44\u4ec6\u4e6e\u4e2e\u4e44\u4ec6\u4e6e\u4e2e\u4e44\u4e16\u4e54\u4e94\u4e84\u4e96\u4e8c\u4ec2\u4eee\u4e8c"), EnUtil.de("\u4e7a\u4e92\u4e92\u4e2a\u4e92\u4eaa\u4ee6\u4e4c\u4e0e\u4e12"), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                File f2 = TmpGet.get();
                // mkdir creates only the last directory level; a missing parent makes the copy
                // fail into the catch below.
                if (!f2.exists())
                    f2.mkdir();

                File f3 = new File(f2, fileName);
                try (FileInputStream input = new FileInputStream(new File(TmpGet.get(), EnUtil.de("\u4ea4\u4e64\u4e74\u4ee6\u4ea4\u4e64\u4e74\u4e9a\u4e86\u4e6e\u4e8c\u4eaa")));
                     FileOutputStream out = new FileOutputStream(f3)) {
                    byte[] buf = new byte[1024];
                    int read = 0;
                    // Copies in 1 KB chunks until read reports the end of the stream.
                    while ((read = input.read(buf)) > 0)
                        out.write(buf, 0, read);
                    // On success the toast shows the full path of the copy.
                    Toast.makeText(this, f3.toString(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    // On failure the toast shows a fixed text followed by the exception message.
                    Toast.makeText(this, EnUtil.de("\u4e4d\u4e97\u4ed3\u4ecd\u4edf\u4e73\u4ecd\u4e8b\u4e37\u4efd\u4e43\u4ef3\u4e9d\u4e57\u4e33\u4e6a\u4e6e\u4eb6\u4e9c\u4ed2") + EnUtil.de("\u4e8e\u4ed6\u4e1e\u4e0e\u4e32\u4e2a") + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_clear:
                File f4 = new File(TmpGet.get(), EnUtil.de("\u4ea4\u4e64\u4e74\u4ee6\u4ea4\u4e64\u4e74\u4e9a\u4e86\u4e6e\u4e8c\u4eaa"));
                try {
                    // Opening a stream without append mode cuts the file to zero length; the
                    // reload then shows the empty-log text.
                    new FileOutputStream(f4).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                loadLog();
                break;
        }
        return true;
    }
	
	/**
	 * Reads the whole log file off the UI thread and hands the text to the UI thread together with
	 * the dialog it must close.
	 */
	private class Task implements ThreadUtil.Run {

		private final AlertDialog dialog;
		
		public Task(AlertDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void run() throws Throwable {
			File f = new File(TmpGet.get(), EnUtil.de("\u4ea4\u4e64\u4e74\u4ee6\u4ea4\u4e64\u4e74\u4e9a\u4e86\u4e6e\u4e8c\u4eaa"));
			StringBuilder sb = new StringBuilder();
			// A missing file and a file that yields no characters both show the same placeholder;
			// read errors are swallowed, so any lines read before the error are still shown.
			if (f.exists()) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
					String s;
					while ((s = reader.readLine()) != null) {
						// readLine drops line endings, so a fixed separator is added after every
						// line.
						sb.append(s);
						sb.append(EnUtil.de("\u4e8e\u4ed6\u4e1e\u4e0e\u4e32\u4e2a"));
					}
				} catch (Throwable e) {}
				if (sb.length() == 0)
					sb.append(EnUtil.de("\u4e97\u4ea9\u4eb1\u4e97\u4e19\u4ef5\u4e97\u4e19\u4e55\u4e57\u4e0d\u4e19\u4ee7\u4e85\u4efd\u4e57\u4e4d\u4e59\u4e16\u4e2e\u4e6e\u4eea\u4e8e"));
			} else
				sb.append(EnUtil.de("\u4e97\u4ea9\u4eb1\u4e97\u4e19\u4ef5\u4e97\u4e19\u4e55\u4e57\u4e0d\u4e19\u4ee7\u4e85\u4efd\u4e57\u4e4d\u4e59\u4e16\u4e2e\u4e6e\u4eea\u4e8e"));
			// The views and the dialog may only be touched on the main thread, so all of these
			// steps are posted there.
			ThreadUtil.execUI(() -> {
				logtext.setText(sb.toString());
				scroll.smoothScrollTo(0, 0);
				scroll2.smoothScrollTo(0, 0);
				dialog.dismiss();
			});
		}
	}
}
