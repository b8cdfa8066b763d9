/*
 * Plays one voice message through the earpiece, animating its bubble icon and telling
 * MessageAdapterV7 which message id is playing. The static playing flag and currentPlayer make
 * playback global across bubbles: togglePlay first stops the current player, and does nothing more
 * when the tapped message is the one playing. play saves the audio mode and speaker state before
 * switching to in-call routing, and stopPlaying, called directly or on completion, restores them.
 * Playing a received message also acknowledges it as read and marks it listened.
 */
package com.dw.yzh.t_01_msg.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dw.yzh.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;

import java.io.File;

public class VoicePlayer {
	/**
	 * Set true only after prepare succeeds in play, and back to false in stopPlaying.
	 */
	public static boolean playing = false;
	@SuppressLint("StaticFieldLeak")
	public static VoicePlayer currentPlayer = null;
	private AnimationDrawable animation = null;
	private MediaPlayer mediaPlayer = null;
	private EMMessage message;
	private EMVoiceMessageBody voiceBody;
	private ImageView unreadIcon;
	private MessageAdapterV7 adapter;
	private ImageView voiceIcon;
	private Context context;

	private EMMessage.ChatType chatType;
	/**
	 * Saved by play before rerouting audio and restored by stopPlaying; these defaults apply until
	 * play has run.
	 */
	private int previousMode = AudioManager.MODE_NORMAL;
	private boolean previousSpeakerOn = false;

	public VoicePlayer(EMMessage message, ImageView voiceIcon, ImageView unreadIcon, MessageAdapterV7 adapter, Context context) {
		this.message = message;
		voiceBody = (EMVoiceMessageBody) message.getBody();
		this.unreadIcon = unreadIcon;
		this.adapter = adapter;
		this.voiceIcon = voiceIcon;
		this.context = context;

		this.chatType = message.getChatType();
	}

	private void startAnimation() {
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.voice_from_icon);
		} else {
			voiceIcon.setImageResource(R.drawable.voice_to_icon);
		}
		// The cast needs both voice icon drawables to be animation-list resources.
		animation = (AnimationDrawable) voiceIcon.getDrawable();
		animation.start();
	}

	// Stop playback and its animation
	public void stopPlaying() {
		// animation is assigned only in startAnimation, so this expects a play that got past
		// prepare.
		animation.stop();
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			voiceIcon.setImageResource(R.drawable.chatto_voice_playing);
		}
		// On natural completion the listener has already released and nulled mediaPlayer, so this
		// block is skipped then.
		if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.setMode(previousMode);
			audioManager.setSpeakerphoneOn(previousSpeakerOn);
		}
		playing = false;

		adapter.setPlayingMsgId(null);
		adapter.refresh();
	}

	// play
	public void play(String filePath) {
		if(!(new File(filePath).exists())) {
			return;
		}
		adapter.setPlayingMsgId(message.getMsgId());

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		previousMode = audioManager.getMode();
		previousSpeakerOn = audioManager.isSpeakerphoneOn();
		audioManager.setSpeakerphoneOn(false);
		// Speaker off plus MODE_IN_CALL and the voice-call stream send the audio to the earpiece,
		// as in a phone call.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and nulling first keeps stopPlaying from calling stop on a
                    // released player.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlaying();
                }

            });
			playing = true;
			currentPlayer = this;
			mediaPlayer.setVolume(0.5f, 0.5f);
			mediaPlayer.start();

			startAnimation();

			// mark a received message as read and listened
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				try {
				    if (!message.isAcked()) {
				        message.setAcked(true);
	                    // Group chats are flagged acked locally without sending a read ack to the
	                    // sender.
	                    if (chatType != EMMessage.ChatType.GroupChat) {
	                        EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
	                    }
				    }
				} catch (Exception e) {
					// Reverting the flag lets a later play retry the ack after a failed call.
					message.setAcked(false);
				}
				// The listened mark is set only while the unread dot is visible, and setting it
				// hides that dot.
				if (!message.isListened() && unreadIcon != null && unreadIcon.getVisibility() == View.VISIBLE) {
					unreadIcon.setVisibility(View.INVISIBLE);
					EMClient.getInstance().chatManager().setMessageListened(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void togglePlay() {
        if (VoicePlayer.playing) {
            // Tapping the playing message just stops it; tapping another stops the old one and
            // falls through to start the new one.
            if (adapter.getPlayingMsgId() != null && adapter.getPlayingMsgId().equals(message.getMsgId())) {
            	VoicePlayer.currentPlayer.stopPlaying();
                return;
            } else {
            	VoicePlayer.currentPlayer.stopPlaying();
                // 停止现在的播放动画，开启新的语音动画
            }
        }

        // Sent messages play their local file directly; received ones play only with status
        // SUCCESS and an existing file.
        if (message.direct() == EMMessage.Direct.SEND) {
        	play(voiceBody.getLocalUrl());
        } else {
            if (message.status() == EMMessage.Status.SUCCESS) {
                File file = new File(voiceBody.getLocalUrl());
                if (file.exists() && file.isFile()) {
                    play(voiceBody.getLocalUrl());
                } else {
                    EMLog.e("VoicePlayClickListener", "file not exist");
                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                Toast.makeText(context, "正在下载语音，稍后重试", Toast.LENGTH_SHORT).show();
            } else if (message.status() == EMMessage.Status.FAIL) {
                Toast.makeText(context, "正在下载语音，稍后重试", Toast.LENGTH_SHORT).show();
                // The background step does nothing, so the task only defers adapter.refresh() to
                // onPostExecute.
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
					protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        adapter.refresh();
                    }
                };
                task.execute();
            }

        }
    }
}
