package com.sonyericsson.soundenhancement.audioeffect;

import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.util.Log;

import com.sonymobile.audioeffect.PreAudioEffect;

/**
 * This class is a manager for pre audio effect.
 * Realize the easy use of pre audio effect by packaging pre audio effect function.
 */

public class PreAudioEffectManager {
    private static final String LOG_TAG = "SoundEnhancement";
    private static final int PRESET_OFF = 0;
    private PreAudioEffect mPreAudioEffect;
    private OnControlStatusChangeListener mControlChangeStatusListener = null;

    /**
     * Constructor. Create PreAudioEffect.
     *
     * @param audioSession Application-specific Output mix session
     */
    public PreAudioEffectManager(int audioSession) {
        // The effect is null when the session id is below VALID_AUDIO_SESSION_ID or the engine
        // throws UnsupportedOperationException. Later calls then use their fallback paths.
        mPreAudioEffect = createPreAudioEffect(audioSession);
    }

    /**
     * Release resources allocated to the PreAudioEffect object. Applications
     * should call this method as early as possible to release resources such as
     * memory and native resources associated with PreAudioEffect;
     */
    public void release() {
        if (mPreAudioEffect != null) {
            mPreAudioEffect.release();
            // Clearing the field makes release() safe to call twice. Later calls take the
            // null-effect branches, and the query methods open temporary sessions.
            mPreAudioEffect = null;
        }
    }

    /**
     * Return the current equalizer preset.
     * -1 if the pre audio effect is not available
     *
     * @return  the current equalizer preset
     */
    public int getCurrentEqualizerPreset() {
        // -1 here means no effect is held, not a preset index.
        return mPreAudioEffect != null ? mPreAudioEffect.getCurrentEqualizerPreset() : -1;
    }

    /**
     * Get the current surround preset.
     * If PreAudioEffect is not enabled then 0 is returned
     *
     * @return the current surround preset
     */
    public int getCurrentSurroundPreset() {
        // Returns 0 when the effect is disabled, so a disabled effect reads the same as the OFF
        // surround preset.
        return mPreAudioEffect != null && mPreAudioEffect.getEnabled() ? mPreAudioEffect
                .getCurrentSurroundPreset() : 0;
    }

    /**
     * Get the current dynamic normalizer state.
     * If PreAudioEffect is not enabled then false is returned
     *
     * @return true if enabled, false otherwise
     */
    public boolean getCurrentDynamicNormalizer() {
        return mPreAudioEffect != null && mPreAudioEffect.getEnabled() ? mPreAudioEffect
                .getCurrentDynamicNormalizer() : false;
    }

    /**
     * Get the current clear stereo state.
     * If PreAudioEffect is not enabled then false is returned
     *
     * @return true if enabled, false otherwise
     */
    public boolean getCurrentClearStereo() {
        return mPreAudioEffect != null && mPreAudioEffect.getEnabled() ? mPreAudioEffect
                .getCurrentClearStereo() : false;
    }

    /**
     * Set the equalizer according to pre-defined settings.
     * Also note that any individual band
     * adjustments (by {@link #setBandLevel(int, int)}) are changed upon
     * calling this method.
     *
     * @param preset the index of the preset that should be used
     */
    public void useEqualizerPreset(int preset) {

        // With no effect held this method does nothing, even for presets that would otherwise
        // throw.
        if (mPreAudioEffect != null) {
            // -1, -2 and -3 are special values that are silently ignored
            if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL
                            || preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER1
                            || preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER2) {
                return;
            }

            // Presets 0 and up are applied. Values below -3 throw IllegalArgumentException. The
            // cast keeps only the low 16 bits, so 40000 arrives as -25536.
            if (preset > -1) {
                try {
                mPreAudioEffect.useEqualizerPreset((short) preset);
                // Applying a preset also enables the whole effect. setEnabled is skipped if
                // useEqualizerPreset throws, because both calls share one try.
                mPreAudioEffect.setEnabled(true);
                } catch (UnsupportedOperationException e) {
                    // Ignore
                }
                return;
            } else {
                throw new IllegalArgumentException(
                        "Preset number is invalid.");
            }
        }
    }

    /**
     * Set the surround preset. Set 0 is PreAudio OFF.
     * PreAudioEffect will be enabled after this call.
     *
     * @param preset the index of the preset that should be used
     */
    public void setSurroundPreset(int preset) {
        try {
            if (mPreAudioEffect != null) {
                // The range check only runs when an effect exists. The IllegalArgumentException is
                // not caught by the handler below, so it reaches the caller.
                if (preset < 0) {
                    throw new IllegalArgumentException(
                            "Preset number must not be negative.");
                }
                mPreAudioEffect.setSurroundPreset((short) preset);
                // This runs even for preset 0, which the method comment describes as OFF. The
                // effect stays enabled and the surround preset carries the off state.
                mPreAudioEffect.setEnabled(true);
            }
        } catch (UnsupportedOperationException e) {
            // ignore
        }
    }

    /**
     * Set the dynamic normalizer on or off.
     * PreAudioEffect will be enabled after this call.
     *
     * @param enabled true if enabled, false otherwise
     */
    public void setDynamicNormalizer(boolean enabled) {
        if (mPreAudioEffect != null) {
            // There is no catch here, unlike the preset setters, so engine exceptions propagate to
            // the caller.
            mPreAudioEffect.setDynamicNormalizer(enabled);
            mPreAudioEffect.setEnabled(true);
        }
    }

    /**
     * Set the clear stereo effect on or off.
     * PreAudioEffect will be enabled after this call.
     *
     * @param enabled true if enabled, false otherwise
     */
    public void setClearStereo(boolean enabled) {
        if (mPreAudioEffect != null) {
            mPreAudioEffect.setClearStereo(enabled);
            mPreAudioEffect.setEnabled(true);
        }
    }

    /**
     * Get the names of the equalizer presets supported by the pre audio
     * effect engine.
     *
     * @return list of names of supported equalizer presets, null on failure
     */
    public String[] getEqualizerPresets() {
        PreAudioEffect equalizer = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        String[] equalizerPresets = null;
        // A bare MediaPlayer is enough to obtain an audio session id. The temporary effect bound
        // to it answers capability queries when no effect is held.
        if (equalizer == null) {
            // create mediaPlayer without setDataSource for creating audio session
            mediaPlayer = new MediaPlayer();
            equalizer = createPreAudioEffect(mediaPlayer.getAudioSessionId());
            if (equalizer == null) {
                // memory release
                mediaPlayer.release();
                return equalizerPresets;
            }
        }
        // The returned array is empty when the engine reports zero presets. Any caught exception
        // returns null, and the finally block still releases the temporary objects.
        try {
            int numPreset = equalizer.getNumberOfEqualizerPresets();
            equalizerPresets = new String[numPreset];

            for (int count = 0; count < numPreset; count++) {
                equalizerPresets[count] = equalizer
                                .getEqualizerPresetName((short) count);
            }

        } catch (IllegalStateException ilse) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedOperationException uoe) {
            return null;
        } finally {
            // memory release
            if (mediaPlayer != null) {
                equalizer.release();
                mediaPlayer.release();
            }
        }
        return equalizerPresets;
    }

    /**
     * Get the names of the surround presets supported by the pre audio effect
     * engine.
     *
     * @return list of names of supported surround presets, null if the
     *         operation is not supported
     */
    public String[] getSurroundPresetNames() {
        PreAudioEffect surround = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        String[] surroundPresets = null;
        if (surround == null) {
            // create mediaPlayer without setDataSource for creating audio session
            mediaPlayer = new MediaPlayer();
            int audioSessionId = mediaPlayer.getAudioSessionId();
            surround = createPreAudioEffect(audioSessionId);
            if (surround == null) {
                // memory release
                mediaPlayer.release();
                return surroundPresets;
            }
        }
        // Only UnsupportedOperationException is mapped to null. Other exceptions propagate after
        // the finally block cleans up.
        try {
            int numPreset = surround.getNumberOfSurroundPresets();
            surroundPresets = new String[numPreset];

            for (int count = 0; count < numPreset; count++) {
                surroundPresets[count] = surround.getSurroundPresetName((short) count);
            }

        } catch (UnsupportedOperationException e) {
            surroundPresets = null;
        } finally {
            // memory release
            if (mediaPlayer != null) {
                surround.release();
                mediaPlayer.release();
            }
        }
        return surroundPresets;
    }

    /**
     * Get the levels for each of the frequency bands.
     *
     * @return levels for each of the frequency bands. Null if values not
     *         available.
     */
    public int[] getBandLevels() {
        // Null is returned both when no effect is held and when the engine reports no bands.
        int[] bandLevels = null;

        if (mPreAudioEffect != null) {
            int numBands = getNumberOfBands();
            if (numBands > 0) {
                bandLevels = new int[numBands];
                for (int cnt = 0; cnt < bandLevels.length; cnt++) {
                    bandLevels[cnt] = mPreAudioEffect.getBandLevel((short) cnt);
                }
            }
        }

        return bandLevels;
    }

    /**
     * Get the level of the specified band.
     *
     * @param band The band to read from
     * @return The the band level on success, 0 if the pre audio effect is not available.
     */
    public int getBandLevel(int band) {
        // 0 is also a valid level in millibel, so callers cannot tell a missing effect from a flat
        // band.
        int bandLevel = 0;

        if (mPreAudioEffect != null) {
            bandLevel = mPreAudioEffect.getBandLevel((short)band);
        }

        return bandLevel;
    }

    /**
     * Set the level of the specified band.
     *
     * @param band The band to write
     * @param level The level in millibel
     */
    public void setBandLevel(int band, int level) {
        if (mPreAudioEffect != null) {
            // The band count comes from getNumberOfBands(), so the valid range is 0 to count minus
            // 1. With 5 bands, band 5 throws.
            if (band < 0 || band >= getNumberOfBands()) {
                throw new IllegalArgumentException(
                        "Invalid band.");
            }

            try {
                // Both values are cast to short. A level outside -32768..32767 keeps only its low
                // 16 bits.
                mPreAudioEffect.setBandLevel((short)band, (short)level);
                mPreAudioEffect.setEnabled(true);
            } catch (UnsupportedOperationException e) {
                /*Do nothing*/
            }
        }
    }

    /**
     * Get the number of bands the engine supports.
     *
     * @return The number of bands the engine supports.
     */
    public int getNumberOfBands() {
        PreAudioEffect equalizer = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        // Returns 0 when no effect can be created. Engine exceptions are not caught and propagate
        // after cleanup.
        short numBands = 0;
        if (equalizer == null) {
            // create mediaPlayer without setDataSource for creating audio session
            mediaPlayer = new MediaPlayer();
            equalizer = createPreAudioEffect(mediaPlayer.getAudioSessionId());
            if (equalizer == null) {
                // memory release
                mediaPlayer.release();
                return numBands;
            }
        }
        try {
            numBands = equalizer.getNumberOfBands();
        } finally {
            if (mediaPlayer != null) {
                equalizer.release();
                mediaPlayer.release();
            }
        }
        return numBands;
    }

    /**
     * Get the band level range in millibel that is supported by the pre audio
     * effect engine.
     *
     * @return int The min and max bandlevels respectively, for instance
     *         [-1500, 1500]
     */
    public int[] getBandLevelRange() {
        PreAudioEffect peqOnly = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        int[] bandLevelRange = null;
        if (peqOnly == null) {
            mediaPlayer = new MediaPlayer();
            int audioSessionId = mediaPlayer.getAudioSessionId();
            peqOnly = createPreAudioEffect(audioSessionId);
            if (peqOnly == null) {
                mediaPlayer.release();
                return bandLevelRange;
            }
        }
        try {
            // Only the first two entries, min and max, are copied. The result has the engine
            // array's length.
            short[] peqBandLevelRange = peqOnly.getBandLevelRange();
            bandLevelRange = new int[peqBandLevelRange.length];
            bandLevelRange[0] = peqBandLevelRange[0]; // min
            bandLevelRange[1] = peqBandLevelRange[1]; // max
        } finally {
            if (mediaPlayer != null) {
                peqOnly.release();
                mediaPlayer.release();
            }
        }
        return bandLevelRange;
    }

    /**
     * Get equalizer center frequencies in Hz supported by pre audio
     * effect engine.
     *
     * @return int array of center frequencies. Null if failed to get frequencies.
     */
    public int[] getCenterFreqs() {
        int[] centerFreqs = null;
        PreAudioEffect peqOnly = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;

        if (peqOnly == null) {
            mediaPlayer = new MediaPlayer();
            peqOnly = createPreAudioEffect(mediaPlayer.getAudioSessionId());
            if (peqOnly == null) {
                mediaPlayer.release();
                return centerFreqs;
            }
        }
        try {
            // getNumberOfBands() reads from mPreAudioEffect or its own temporary effect, not from
            // peqOnly. When no effect is held, a second temporary session is opened for the count.
            int numBands = getNumberOfBands();
            if (numBands > 0) {
                centerFreqs = new int [numBands];
                for (int cnt = 0; cnt < centerFreqs.length; cnt++) {
                    centerFreqs[cnt] = peqOnly.getCenterFreq((short) cnt);
                }
            } else {
                /* should not occur */
                Log.e(LOG_TAG, "PreAudioEffectManager.getCenterFreqs(): invalid number of bands: "
                                + numBands);
            }
        } finally {
            if (mediaPlayer != null) {
                peqOnly.release();
                mediaPlayer.release();
            }
        }
        return centerFreqs;
    }

    /**
     * Checks if this AudioEffect object is controlling the pre audio
     * effect engine.
     *
     * @return true if this instance has control of the pre audio effect engine,
     *         false otherwise
     */
    public boolean hasControl() {
        // Reports true when no effect is held, so callers never see lost control without an
        // engine.
        return mPreAudioEffect != null ? mPreAudioEffect.hasControl() : true;
    }

    /**
     * Listener interface for notifying that AudioEffect control was gained or lost.
     */
    public interface OnControlStatusChangeListener {
        /**
         * @param hasControl True if control has been gained and false if lost
         */
        public void onControlStatusChange(boolean hasControl);
    }

    /**
     * Set the listener for listening to change of AudioEffect control.
     * A change occurs if control is gained or lost.
     *
     * @param listener The Audio Effect listener that gets notified when
     *        control is gained or lost
     */
    public void setControlStatusListener(OnControlStatusChangeListener listener) {
        // The listener is stored only when an effect exists. Without one the call is ignored and
        // no callback ever fires.
        if (mPreAudioEffect != null) {
            mControlChangeStatusListener = listener;
            mPreAudioEffect.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener() {
                @Override
                public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                    // The field is read at callback time. A later call to this method redirects or
                    // silences delivery without re-registering on the engine.
                    if (mControlChangeStatusListener != null) {
                        mControlChangeStatusListener.onControlStatusChange(controlGranted);
                    }
                }
            });
            // The current control state is reported immediately, so the listener does not wait for
            // the first change.
            if (mControlChangeStatusListener != null) {
                mControlChangeStatusListener.onControlStatusChange(mPreAudioEffect.hasControl());
            }
        }
    }

    /**
     * Create PreAudioEffect.
     *
     * @param audioSession Application-specific Output mix session
     * @return PreAudioEffect object
     */
    protected PreAudioEffect createPreAudioEffect(int audioSession) {
        PreAudioEffect preAudioEffect = null;
        // Session ids below VALID_AUDIO_SESSION_ID (1), including 0 and negative values, yield
        // null without touching the engine.
        if (audioSession >= PreAudioEffectService.VALID_AUDIO_SESSION_ID) {
            try {
                preAudioEffect = new PreAudioEffect(0,
                        audioSession);
            } catch (UnsupportedOperationException ex) {
                preAudioEffect = null;
                Log.e(LOG_TAG, "UnsupportedOperationException: " + ex.getMessage());
            }
        }
        return preAudioEffect;
    }

    /**
     * Check if the ClearAudio is supported.
     *
     * {@code PreAudioEffect#isClearAudioSupported()}
     *
     * @return True if Support, false if not supported.
     */
    public boolean isClearAudioSupported() {
        PreAudioEffect audioEffect = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        boolean supported = false;
        // The support checks use the same temporary-session pattern as the preset queries. false
        // here means no effect could be created, not necessarily that the feature is absent.
        if (audioEffect == null) {
            mediaPlayer = new MediaPlayer();
            audioEffect = createPreAudioEffect(mediaPlayer.getAudioSessionId());
            if (audioEffect == null) {
                mediaPlayer.release();
                return supported;
            }
        }
        try {
            supported = audioEffect.isClearAudioSupported();
        } finally {
            if (mediaPlayer != null) {
                audioEffect.release();
                mediaPlayer.release();
            }
        }
        return supported;
    }

    /**
     * Check if the VPT is supported.
     *
     * @return true if Supported, false if not supported.
     */
    public boolean isVptSupported() {
        PreAudioEffect audioEffect = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        boolean supported = false;
        if (audioEffect == null) {
            mediaPlayer = new MediaPlayer();
            audioEffect = createPreAudioEffect(mediaPlayer.getAudioSessionId());
            if (audioEffect == null) {
                mediaPlayer.release();
                return supported;
            }
        }
        try {
            supported = audioEffect.isVptSupported();
        } finally {
            if (mediaPlayer != null) {
                audioEffect.release();
                mediaPlayer.release();
            }
        }
        return supported;
    }

    /**
     * Check if the Dynamic Normalizer is supported.
     *
     * {@code PreAudioEffect#isDynamicNormalizerSupported()}
     *
     * @return True if Support, false if not supported.
     */
    public boolean isDynamicNormalizerSupported() {
        PreAudioEffect audioEffect = mPreAudioEffect;
        MediaPlayer mediaPlayer = null;
        boolean supported = false;
        if (audioEffect == null) {
            mediaPlayer = new MediaPlayer();
            audioEffect = createPreAudioEffect(mediaPlayer.getAudioSessionId());
            if (audioEffect == null) {
                mediaPlayer.release();
                return supported;
            }
        }
        try {
            supported = audioEffect.isDynamicNormalizerSupported();
        } finally {
            if (mediaPlayer != null) {
                audioEffect.release();
                mediaPlayer.release();
            }
        }
        return supported;
    }
}
