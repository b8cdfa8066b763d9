/*
 * Plays one recorded voice file through the earpiece and animates its row icon while it plays. The
 * static flag and current instance are shared by all players, so togglePlay stops whatever clip is
 * running before starting its own. A tap on the clip already playing therefore restarts it. When
 * playback ends, stop restores the idle icon, sets the audio mode back to normal and asks the
 * adapter to redraw.
 */
package com.dw.yzh.t_01_msg.chat.muti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.dw.yzh.R;

import java.io.File;

public class VoicePlayer {
    /**
     * Set true together with current, only once a clip has prepared and is about to start.
     */
    public static boolean playing = false;
    @SuppressLint("StaticFieldLeak")
    public static VoicePlayer current = null;
    private AnimationDrawable animationDrawable = null;
    private MediaPlayer mediaPlayer = null;
    private ImageView imageView = null;
    private Context context = null;
    private String audioPath = null;
    private MutiSendAdapter adapter = null;

    public VoicePlayer(ImageView imageView, String audioPath,MutiSendAdapter adapter, Context context) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.context = context;
        this.audioPath = audioPath;
    }

    private void startAnimation() {
        imageView.setImageResource(R.drawable.voice_to_icon);
        // The cast requires voice_to_icon to be an animation-list drawable.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    public void stop() {
        animationDrawable.stop();
        imageView.setImageResource(R.drawable.chatto_voice_playing);
        // The field is null after the completion callback has released the player, so the release
        // is not repeated.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        playing = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) audioManager.setMode(AudioManager.MODE_NORMAL);
        // Rebinding rows resets every voice icon to its idle image.
        adapter.notifyDataSetChanged();
    }

    public void play(String audioPath) {
        // A missing file plays nothing and leaves the shared state unchanged.
        if (new File(audioPath).exists()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) return;
            this.mediaPlayer = new MediaPlayer();
            audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            // Speaker off, in-call mode and the voice-call stream route playback to the earpiece.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            try {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                // The listener nulls the field before calling stop(), so stop skips a second stop
                // and release.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stop();
                    }
                });
                // Reached only after prepare succeeds; a failure earlier is printed and leaves
                // playing and current as they were.
                playing = true;
                current = this;
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.start();
                startAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @SuppressLint("StaticFieldLeak")
    public void togglePlay() {
        // current is non-null whenever playing is true, since both are set together.
        if (playing) {
            current.stop();
        }
        play(audioPath);
    }
}
