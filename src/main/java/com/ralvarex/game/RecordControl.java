/*
 * Holds one shared MediaPlayer and one MediaRecorder for voice clips, so at most one playback and
 * one recording run at once: a start call is ignored while its object exists. startRecord records
 * the microphone as AMR-NB into a file, and stopRecord returns the elapsed milliseconds.
 * playRecord plays a file and releases the player itself on completion, error or failed setup.
 * releaseAll frees both and resets the recording state.
 */
package com.ralvarex.game;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class RecordControl {
    private static RecordControl instance;

    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
	private long mStartTime = 0;
	private String mStrOutputFile = "";

    private boolean mIsRecording = false;

    private int mLuaFunctionPlayCallback = 0;

    public static RecordControl getInstance() {
        if (null == instance) {
            instance = new RecordControl();
        }
        return instance;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void playRecord(String audioPath, int callback) {
        // Ignored while a clip is playing; mPlayer is cleared only by completion, error, failed
        // setup, stopPlayRecord or releaseAll.
        if(null != mPlayer) return;

        mPlayer = new MediaPlayer();

        mLuaFunctionPlayCallback = callback;

        try {
            mPlayer.setDataSource(audioPath);
            // prepare blocks until the source is ready, so start can follow at once.
            mPlayer.prepare();
            mPlayer.start();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mPlayer.release();
                    mPlayer = null;
                    if(0 != mLuaFunctionPlayCallback) {
                        mLuaFunctionPlayCallback = 0;
                    }
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    mPlayer.release();
                    mPlayer = null;
                    if(0 != mLuaFunctionPlayCallback) {
                        mLuaFunctionPlayCallback = 0;
                    }
                    return false;
                }
            });
        } catch (IOException e) {
            // Releasing and clearing here lets the next call start a new player.
            mPlayer.release();
            mPlayer = null;
            if(0 != mLuaFunctionPlayCallback) {
                mLuaFunctionPlayCallback = 0;
            }
        }
    }

    public void releaseAll() {
        if(null != mPlayer){
            mPlayer.release();
            mPlayer = null;
        }

        if(null != mRecorder){
            mRecorder.release();
            mRecorder = null;
        }

        mStartTime = 0;
        mIsRecording = false;
    }

    public void startRecord(String outputFile) {
        if(null != mRecorder) return;

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Output format is set after the source and before the encoder, the order MediaRecorder
        // requires before prepare.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(outputFile);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("record=", "prepare() failed" + outputFile);
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            // Returning with mRecorder null leaves mIsRecording false and makes stopRecord return
            // 0.
            return;
        }

        mRecorder.start();
        // stopRecord returns the current time minus this, e.g. started at 10000 ms and stopped at
        // 13500 ms gives 3500.
        mStartTime = System.currentTimeMillis();

        mIsRecording = true;
    }

    public void stopPlayRecord() {
        if(null == mPlayer) return;
        mPlayer.release();
        mPlayer = null;
    }

    public long stopRecord() {
        if(null == mRecorder) return 0;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the recorder is still released.
            Log.e("record=", "stop() failed");
        }
        mRecorder.release();
        mRecorder = null;
        mIsRecording = false;

        return System.currentTimeMillis() - mStartTime;
    }
}
