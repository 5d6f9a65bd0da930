/*
 * Stand-in for the device's pre-audio-effect engine, which only exists on the phone. It is a plain
 * in-memory engine with the members the app calls: every instance on an audio session shares that
 * session's state, and control passes as with Android's audio effects.
 */
package com.sonymobile.audioeffect;

import android.media.audiofx.AudioEffect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Equalizer (Clear Bass band plus five bands), surround, Clear Stereo and Dynamic Normalizer of
 * one audio session.
 */
public class PreAudioEffect {
    private static final short MIN_LEVEL = -1000;
    private static final short MAX_LEVEL = 1000;

    /**
     * Centre frequencies in milliHertz; band 0 is Clear Bass.
     */
    private static final int[] CENTER_FREQS = {60000, 400000, 1000000, 2500000, 6300000, 16000000};

    private static final String[] EQUALIZER_PRESET_NAMES = {"Off", "Rock", "Pop", "Jazz", "Unique",
        "Soul", "Easy Listening", "Bass Boost", "Treble Boost", "ClearAudio Plus"};

    private static final short[][] EQUALIZER_PRESET_LEVELS = {
        {0, 0, 0, 0, 0, 0},
        {300, 500, 100, -200, 200, 500},
        {100, -100, 200, 400, 200, -100},
        {0, 300, 100, -100, 200, 300},
        {200, 500, -300, 0, -300, 500},
        {200, 300, 0, 300, 200, 100},
        {0, -200, 100, 200, 100, -100},
        {600, 500, 200, 0, 0, 0},
        {0, 0, 0, 100, 400, 600},
        {200, 200, 100, 0, 200, 300}};

    private static final String[] SURROUND_PRESET_NAMES = {"Off", "Mode1", "Mode2", "Mode3",
        "Mode4"};

    private static final HashMap<Integer, Session> SESSIONS = new HashMap<Integer, Session>();

    private final int mPriority;
    private final Session mSession;
    private AudioEffect.OnControlStatusChangeListener mListener;

    /**
     * State shared by every instance on one audio session.
     */
    private static class Session {
        final int mId;
        final short[] mLevels = new short[CENTER_FREQS.length];
        final ArrayList<PreAudioEffect> mInstances = new ArrayList<PreAudioEffect>();
        short mEqualizerPreset;
        short mSurroundPreset;
        boolean mClearStereo;
        boolean mDynamicNormalizer;
        boolean mEnabled;

        Session(int id) {
            mId = id;
        }

        /**
         * The newest instance of the highest priority controls the session.
         */
        PreAudioEffect controller() {
            PreAudioEffect holder = null;
            for (PreAudioEffect effect : mInstances) {
                if (holder == null || effect.mPriority >= holder.mPriority) {
                    holder = effect;
                }
            }
            return holder;
        }
    }

    /**
     * Attaches to the session's engine; an instance of at least the holder's priority takes
     * control, and the holder hears that it lost it.
     *
     * @param priority priority of the caller
     * @param audioSession audio session to attach to
     */
    public PreAudioEffect(int priority, int audioSession) {
        mPriority = priority;
        synchronized (SESSIONS) {
            Session session = SESSIONS.get(audioSession);
            if (session == null) {
                session = new Session(audioSession);
                SESSIONS.put(audioSession, session);
            }
            mSession = session;
            PreAudioEffect holder = session.controller();
            session.mInstances.add(this);
            if (holder != null && session.controller() == this) {
                holder.notifyControl(false);
            }
        }
    }

    /**
     * Detaches from the session; control goes back to the instance before.
     */
    public void release() {
        synchronized (SESSIONS) {
            boolean hadControl = hasControl();
            mSession.mInstances.remove(this);
            PreAudioEffect holder = mSession.controller();
            if (holder == null) {
                SESSIONS.remove(mSession.mId);
            } else if (hadControl) {
                holder.notifyControl(true);
            }
        }
    }

    /**
     * True if this instance controls the session.
     */
    public boolean hasControl() {
        synchronized (SESSIONS) {
            return mSession.controller() == this;
        }
    }

    /**
     * The listener hears control lost and regained; it gets no AudioEffect, this stand-in is none.
     */
    public void setControlStatusListener(AudioEffect.OnControlStatusChangeListener listener) {
        mListener = listener;
    }

    /**
     * True if the session's effect is on.
     */
    public boolean getEnabled() {
        return mSession.mEnabled;
    }

    /**
     * Turns the session's effect on or off.
     */
    public void setEnabled(boolean enabled) {
        checkControl();
        mSession.mEnabled = enabled;
    }

    /**
     * The number of bands, Clear Bass included.
     */
    public short getNumberOfBands() {
        return (short) CENTER_FREQS.length;
    }

    /**
     * The lowest and highest band level in millibel.
     */
    public short[] getBandLevelRange() {
        return new short[] {MIN_LEVEL, MAX_LEVEL};
    }

    /**
     * The centre frequency of a band in milliHertz.
     */
    public int getCenterFreq(short band) {
        return CENTER_FREQS[checkIndex(band, CENTER_FREQS.length)];
    }

    /**
     * The level of a band in millibel.
     */
    public short getBandLevel(short band) {
        return mSession.mLevels[checkIndex(band, CENTER_FREQS.length)];
    }

    /**
     * Sets the level of a band in millibel.
     */
    public void setBandLevel(short band, short level) {
        checkIndex(band, CENTER_FREQS.length);
        if (level < MIN_LEVEL || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Invalid band level " + level + ".");
        }
        checkControl();
        mSession.mLevels[band] = level;
    }

    /**
     * The number of equalizer presets.
     */
    public short getNumberOfEqualizerPresets() {
        return (short) EQUALIZER_PRESET_NAMES.length;
    }

    /**
     * The name of an equalizer preset.
     */
    public String getEqualizerPresetName(short preset) {
        return EQUALIZER_PRESET_NAMES[checkIndex(preset, EQUALIZER_PRESET_NAMES.length)];
    }

    /**
     * Sets every band to the levels of an equalizer preset.
     */
    public void useEqualizerPreset(short preset) {
        checkIndex(preset, EQUALIZER_PRESET_NAMES.length);
        checkControl();
        System.arraycopy(EQUALIZER_PRESET_LEVELS[preset], 0, mSession.mLevels, 0,
                CENTER_FREQS.length);
        mSession.mEqualizerPreset = preset;
    }

    /**
     * The equalizer preset used last.
     */
    public short getCurrentEqualizerPreset() {
        return mSession.mEqualizerPreset;
    }

    /**
     * The number of surround presets.
     */
    public short getNumberOfSurroundPresets() {
        return (short) SURROUND_PRESET_NAMES.length;
    }

    /**
     * The name of a surround preset.
     */
    public String getSurroundPresetName(short preset) {
        return SURROUND_PRESET_NAMES[checkIndex(preset, SURROUND_PRESET_NAMES.length)];
    }

    /**
     * Sets the surround preset.
     */
    public void setSurroundPreset(short preset) {
        checkIndex(preset, SURROUND_PRESET_NAMES.length);
        checkControl();
        mSession.mSurroundPreset = preset;
    }

    /**
     * The current surround preset.
     */
    public short getCurrentSurroundPreset() {
        return mSession.mSurroundPreset;
    }

    /**
     * Turns the Dynamic Normalizer on or off.
     */
    public void setDynamicNormalizer(boolean enabled) {
        checkControl();
        mSession.mDynamicNormalizer = enabled;
    }

    /**
     * True if the Dynamic Normalizer is on.
     */
    public boolean getCurrentDynamicNormalizer() {
        return mSession.mDynamicNormalizer;
    }

    /**
     * Turns Clear Stereo on or off.
     */
    public void setClearStereo(boolean enabled) {
        checkControl();
        mSession.mClearStereo = enabled;
    }

    /**
     * True if Clear Stereo is on.
     */
    public boolean getCurrentClearStereo() {
        return mSession.mClearStereo;
    }

    /**
     * True: this engine has ClearAudio.
     */
    public boolean isClearAudioSupported() {
        return true;
    }

    /**
     * True: this engine has surround (VPT).
     */
    public boolean isVptSupported() {
        return true;
    }

    /**
     * True: this engine has the Dynamic Normalizer.
     */
    public boolean isDynamicNormalizerSupported() {
        return true;
    }

    private void notifyControl(boolean controlGranted) {
        if (mListener != null) {
            mListener.onControlStatusChange(null, controlGranted);
        }
    }

    private void checkControl() {
        if (!hasControl()) {
            throw new UnsupportedOperationException("AudioEffect: invalid parameter operation");
        }
    }

    private static int checkIndex(int index, int count) {
        if (index < 0 || index >= count) {
            throw new IllegalArgumentException("Invalid index " + index + ".");
        }
        return index;
    }
}
