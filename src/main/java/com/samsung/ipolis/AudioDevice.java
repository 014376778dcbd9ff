/*
 * Plays streamed PCM audio through an AudioTrack. Init, or the three-argument constructor, builds
 * a MODE_STREAM track sized to the platform minimum buffer. Write queues bytes and starts playback
 * once enough have been queued, and Stop flushes and releases the track. Init must run before
 * Write or Stop, and after Stop a new Init is needed because the track reference is cleared.
 */
package com.samsung.ipolis;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioDevice {
    static final String Tag = "iPOLiS";

    AudioTrack mAudio;
    /**
     * Minimum buffer size for the chosen rate, channels and encoding; it serves as both the
     * track's buffer size and the prebuffer threshold in Write.
     */
    int miMinSize;
    /**
     * Total bytes accepted by the track since Init or the last Stop.
     */
    int miOverallBytes = 0;
    boolean mbPlay = false;
    boolean mbInit = false;

    public AudioDevice() {

    }

    public AudioDevice(int iSampleRate, boolean isMono, boolean is8Bit) {
        Init(iSampleRate, isMono, is8Bit);
    }

    public void Init(int iSampleRate, boolean isMono, boolean is8Bit) {
        int iConfig;
        int iFormat;

        if (isMono)
            iConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        else
            iConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

        if (is8Bit)
            iFormat = AudioFormat.ENCODING_PCM_8BIT;
        else
            iFormat = AudioFormat.ENCODING_PCM_16BIT;

        miMinSize = AudioTrack.getMinBufferSize(iSampleRate, iConfig,
                iFormat);

        mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, iSampleRate,
                iConfig, iFormat, miMinSize, AudioTrack.MODE_STREAM);

        mbInit = true;
    }

    public boolean IsInit() {
        return mbInit;
    }

    public void Stop() {
        Log.d(Tag, "[AudioDevice] Audio Stopping..");

        mAudio.flush();
        mAudio.stop();
        mAudio.release();
        mAudio = null;

        // Clearing the counters makes a later track prebuffer again before it plays.
        miOverallBytes = 0;
        mbPlay = false;

        Log.d(Tag, "[AudioDevice] Audio Stoped");
    }

    public void Write(byte[] barBuffer) {

        try {
            // start playback once at least one minimum buffer has been queued
            if (mbPlay == false && miOverallBytes >= miMinSize) {
                mbPlay = true;
                mAudio.play();
            }

            int iRet = mAudio.write(barBuffer, 0, barBuffer.length);
            if (iRet != barBuffer.length) {
                Log.d(Tag, "[AudioDevice] AudioTrack write loss bytes = " + (barBuffer.length - iRet));
            }

            // Only positive results count toward the total; negative values are AudioTrack error
            // codes handled below.
            if (iRet > 0)
                miOverallBytes += iRet;
            else {
                switch (iRet) {
                    case AudioTrack.ERROR_BAD_VALUE:
                        Log.d(Tag, "AudioTrack write error : "
                                + "AudioTrack.ERROR_BAD_VALUE");
                        break;
                    case AudioTrack.ERROR_INVALID_OPERATION:
                        Log.d(Tag, "AudioTrack write error : "
                                + "AudioTrack.ERROR_INVALID_OPERATION");
                        break;
                    default:
                        Log.d(Tag, "AudioTrack write error : " + iRet);
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a cleared track, is printed and not rethrown.
            e.printStackTrace();
        }
    }
}
