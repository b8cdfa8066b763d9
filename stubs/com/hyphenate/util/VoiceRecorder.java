// Stand-in for the Hyphenate chat SDK (not served): records a voice message with the device's
// MediaRecorder (AMR) into hyphenate/voice under the app's files folder (or the given folder), and
// posts the sound level (0-13, as Message.what) to the handler every 100 ms while recording.
// Where no microphone writes the file (e.g. under Robolectric), stopRecoding finds nothing
// recorded and returns 0.
package com.hyphenate.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private volatile boolean recording;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts recording to a new file named after the user and the time (a recording still running
     * is discarded first); returns its path.
     */
    public String startRecording(String folder, String userName, Context context) {
        if (recording)
            discardRecording();
        File dir = folder != null ? new File(folder) : new File(context.getFilesDir(), "hyphenate/voice");
        dir.mkdirs();
        file = new File(dir, userName + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            throw new IllegalStateException("cannot record to " + file, e);
        }
        recorder.start();
        startTime = System.currentTimeMillis();
        recording = true;
        final MediaRecorder levelSource = recorder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording && levelSource == recorder) {
                    try {
                        handler.sendEmptyMessage(levelSource.getMaxAmplitude() * 13 / 0x7FFF);
                        Thread.sleep(100);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "VoiceRecorder-level").start();
        return file.getAbsolutePath();
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file != null ? file.getAbsolutePath() : null;
    }

    /** Stops recording and deletes the file. */
    public void discardRecording() {
        stopRecorder();
        if (file != null && file.exists())
            file.delete();
    }

    /** Stops recording; returns the length in seconds, or 0 (file deleted) when nothing was recorded. */
    public int stopRecoding() {
        if (!recording)
            return 0;
        boolean stopped = stopRecorder();
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (!stopped || !file.exists() || file.length() == 0 || seconds == 0) {
            file.delete();
            return 0;
        }
        return seconds;
    }

    private boolean stopRecorder() {
        recording = false;
        if (recorder == null)
            return false;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }
}
