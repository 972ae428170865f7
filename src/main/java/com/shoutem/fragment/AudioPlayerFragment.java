/*
 * Plays one audio stream at a time from a headless fragment: play discards any current
 * MediaPlayer, makes a new one and starts it from the prepared callback, while stop and onDestroy
 * release it.
 */
package com.shoutem.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.IOException;

/** Headless fragment that plays an audio stream, kept across the activity's re-creation */
public class AudioPlayerFragment extends Fragment {
    public static final String TAG = AudioPlayerFragment.class.getName();

    private MediaPlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mPlayer alive while the activity is re-created, so playback
        // is not cut.
        setRetainInstance(true);
    }

    public void play(String url) {
        stop();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + url, e);
            // Releasing here leaves mPlayer null after a failed setDataSource, so a later stop
            // does nothing.
            stop();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
