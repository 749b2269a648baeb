package com.microsoft.intune.mam.client.media;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.RawRes;

/**
 * Stand-in for the Intune MAM SDK's MAMMediaPlayer; not the real SDK. create goes straight to
 * MediaPlayer.create.
 */
public final class MAMMediaPlayer {

    private MAMMediaPlayer() {
    }

    public static MediaPlayer create(Context context, @RawRes int resId) {
        return MediaPlayer.create(context, resId);
    }
}
