package com.sonyericsson.soundenhancement.audioeffect;

/**
 * This interface defines the API of the basic ClearAudio functions toward ClearAudio Service which manage PreAudioEffect.
 * Per-caller functions take a "packageName" which specifies the caller.
 */
public interface PreAudioEffectService {
    /**
     * Indicates that the value of the object is not valid.
     */
    int INVALID = -1;

    /**
     * Indicates that the equalizer function is not used.
     */
    int EQUALIZER_OFF = 0;

    /**
     * Indicates that the audio session ID is valid.
     */
    int VALID_AUDIO_SESSION_ID = 1;

    /**
     * Get the names of the equalizer presets supported by the pre audio
     * effect engine.
     *
     * @return list of names of supported equalizer presets
     */
    String[] getEqualizerPresets();

    /**
     * Return the current equalizer preset.
     *
     * @return the current equalizer preset
     */
    int getCurrentEqualizerPreset(String packageName);

    /**
     * Get the names of the surround presets supported by the pre audio effect
     * engine.
     *
     * @return list of names of supported surround presets, null if the
     *         operation is not supported
     */
    String[] getSurroundPresetNames();

    /**
     * Get the current surround preset
     *
     * @return mode of surround
     */
    int getCurrentSurroundPreset(String packageName);

    /**
     * Set the surround preset. Set 0 is PreAudio OFF.
     *
     * @param preset the index of the preset that should be used
     */
    void setSurroundPreset(String packageName,int preset);

    /**
     * Set the Clear Audio+ on or off.
     *
     * @param enabled
     *            the Clear Audio+ state
     */
    void setClearAudioPlus(String packageName,int enabled);

    /**
     * Set the equalizer according to pre-defined settings.
     * Also note that any individual band
     * adjustments (by {@link #setBandLevel(String, int, int)}) are changed upon
     * calling this method.
     *
     * @param preset the index of the preset that should be used
     */
    void useEqualizerPreset(String packageName,int preset);

    /**
     * Get the levels for each of the frequency bands.
     *
     * @return levels for each of the frequency bands. Null if values not
     *         available.
     */
    int[] getBandLevels(String packageName);

    /**
     * Get the level of the specified band.
     *
     * @param band The band to read from
     * @return The the band level
     */
    int getBandLevel(String packageName,int band);

    /**
     * Set the level of the specified band.
     *
     * @param band The band to write
     * @param level The level in millibel
     */
    void setBandLevel(String packageName,int band, int level);

    /**
     * Get the number of bands the engine supports.
     *
     * @return The number of bands the engine supports.
     */
    int getNumberOfBands();

    /**
     * Get the band level range in millibel that is supported by the pre audio
     * effect engine.
     *
     * @return int The min and max bandlevels respectively, for instance
     *         [-1500, 1500]
     */
    int[] getBandLevelRange();

    /**
     * Get equalizer center frequencies in Hz supported by pre audio
     * effect engine.
     *
     * @return int array of center frequencies. Null if failed to get frequencies.
     */
    int[] getCenterFreqs();

    /**
     * Get the current clear stereo state.
     * If PreAudioEffect is not enabled then false is returned
     *
     * @return true if enabled, false otherwise
     */
    boolean getCurrentClearStereo(String packageName);

    /**
     * Set the clear stereo effect on or off.
     *
     * @param enabled true if enabled, false otherwise
     */
    void setClearStereo(String packageName,boolean enabled);

    /**
     * Get the current dynamic normalizer state.
     * If PreAudioEffect is not enabled then false is returned
     *
     * @return true if enabled, false otherwise
     */
    boolean getCurrentDynamicNormalizer(String packageName);

    /**
     * Set the dynamic normalizer on or off.
     *
     * @param enabled true if enabled, false otherwise
     */
    void setDynamicNormalizer(String packageName,boolean enabled);

    /**
     * Save the preference of PreAudioEffect to SharedPreferences.
     *
     */
    void saveSettingsToPrefs(String packageName);

    /**
     * Assign the AudioEffect listener.
     *
     * @param packageName Package name of AudioEffect listener
     * @param listener The listener to be registered
     */
    void setControlStatusListener(String packageName, PreAudioEffectManager.OnControlStatusChangeListener listener);

    /**
     * Cancel control status listener
     *
     * @param packageName Package name of AudioEffect listener
     */
    void cancelControlStatusListener(String packageName);

    /**
     * Update Audio Session Id
     *
     * @param packageName Package Name of the caller
     * @param audioSessionId Audio Session Id
     * @param contentType Content type
     */
    void updateAudioSession(String packageName, int audioSessionId, int contentType);


    /**
     * Create Preference storage for AudioEffect setting
     *
     * @param packageName Package Name of the caller
     * @param contentType Content type
     */
    void createSetting(String packageName, int contentType);
}
