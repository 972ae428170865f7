/*
 * Downloads a URL into the app's files folder on an AsyncTask. On success it calls the page's
 * onDownloadFinished with the saved file's file: URI via HomeActivity.mApp.goUrl, and failures are
 * only logged.
 */
package com.shoutem.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.shoutem.DeviceUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import hr.lanlelin.n151052782.HomeActivity;

/** Headless fragment that downloads files into the app's files folder, kept across the activity's re-creation */
public class DownloadFragment extends Fragment {
    public static final String TAG = DownloadFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void download(final String url) {
        // The name is the URL's last path segment, so .../files/report.txt is saved as report.txt
        // and replaces any file of that name.
        final File file = new File(getActivity().getFilesDir(), Uri.parse(url).getLastPathSegment());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The input is opened before the output, so a failed request such as a 404 throws
                // before the file is created, and both streams close on every path.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                    }
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, "Download failed: " + url, e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                // Runs on the main thread, and a failed download sends no callback, so the page is
                // never told of it.
                if (downloaded) {
                    HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl("onDownloadFinished", Uri.fromFile(file).toString()));
                }
            }
        }.execute();
    }
}
