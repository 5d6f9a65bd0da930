package com.sonyericsson.soundenhancement.audioeffect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;

import java.io.File;
import java.util.ArrayList;

/**
 * This class holds all settings for each active application and includes
 * methods to change the audio effect settings.
 */
class PreAudioEffectSettings {
    private static final String PRESET_NAME_CLEAR_AUDIO_PLUS_EQUALIZER = "ClearAudio Plus";
    private static final String PRESET_NAME_CLEAR_AUDIO_PLUS_SURROUND = "Mode1";
    private static final String PREFERENCE_SUFFIX = "-SE-SETTINGS";
    private static final String LOG_TAG = "SoundEnhancement";
    private ArrayList<PreAudioEffectSetting> mSetting;
    private static final Object LOCK = new Object();
    private Context mContext = null;
    PreAudioEffectUpdateSharedPreferences mUpdateSharedPreferences = null;
    public static final String SHARED_PREFS_FOLDER_PATH = "shared_prefs";
    private static final String XML_EXTENSION = ".xml";

    public PreAudioEffectSettings(Context context) {

        this.mContext = context;
        mSetting = new ArrayList<PreAudioEffectSetting>();

        mUpdateSharedPreferences = new PreAudioEffectUpdateSharedPreferences();
        // This must run before retrieveSettingsFromPrefs, which reads getUpgraded() to decide
        // where the package list comes from.
        mUpdateSharedPreferences.updateSharedPreferences(context);

        resetAllAudioSessions();
        retrieveSettingsFromPrefs();
    }

    /**
     * update the AudioSession information of a package
     */
    public void updateAudioSession(String packageName, int audioSession, int contentType) {
        if (settingExists(packageName)) {
            PreAudioEffectSetting setting = findSetting(packageName);
            if (setting != null) {
                int currentAudioSession = setting.getAudioSession();
                // A changed session ID makes the old effect useless. It is released and cleared
                // before a new one is built, so a package never holds effects on two sessions.
                if (currentAudioSession != audioSession) {
                    setting.setAudioSession(audioSession);
                    PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
                    if (preAudioEffect != null) {
                        preAudioEffect.release();
                        // we set the preAudioEffect to null to indicate
                        // this package has lost control to modify the
                        // audio effects.
                        setting.setPreAudioEffect(null);
                    }
                    // if we have a valid sessionId, reinitialize the audio
                    // effect with the new session ID.
                    if (audioSession > -1) {
                        // Stored presets and switches are re-applied to the new session in the
                        // same order as for a new setting: equalizer, surround, normalizer, clear
                        // stereo.
                        preAudioEffect = new PreAudioEffectManager(audioSession);
                        setting.setPreAudioEffect(preAudioEffect);

                        // restore audio settings for this package.

                        // set equalizer preset
                        useEqualizerPreset(packageName,
                                setting.getEqualizerPreset());

                        // set surround preset
                        setSurroundPreset(packageName,
                                setting.getSurroundPreset());

                        // set dynamic normalizer
                        setDynamicNormalizer(packageName,
                                setting.getDynamicNormalizer());

                        // set clear stereo
                        setClearStereo(packageName, setting.getClearStereo());
                    }
                } else {
                    // the audio session is unchanged; fail if this package
                    // no longer has control of the audio effect
                    if (audioSession > -1) {
                        // With an unchanged, valid session, a call from a package whose effect has
                        // lost control fails instead of silently doing nothing.
                        PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
                        if (preAudioEffect != null && !preAudioEffect.hasControl()) {
                            throw new UnsupportedOperationException(
                                    "AudioEffect: invalid parameter operation");
                        }

                    }
                }
            }
        } else {
            // An unknown package gets a default setting. It takes effect at once only if
            // audioSession is above -1.
            createNewSetting(packageName, audioSession, contentType);
        }
    }

    /**
     * create a new entry in the settings for a new package.
     */
    public void createSetting(String packageName, int contentType) {
        if (!settingExists(packageName)) {
            // Session -1 stores the setting with defaults only. No effect is created until
            // updateAudioSession supplies a valid session.
            createNewSetting(packageName, -1, contentType);
        }
    }

    /**
     * reset the audio session of a specific package.
     */
    public void resetAudioSession(String packageName) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting != null) {
            // The setting is kept, so its presets survive and are re-applied when a new session
            // arrives.
            setting.setAudioSession(-1);
            PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
            if (preAudioEffect != null) {
                preAudioEffect.release();
                setting.setPreAudioEffect(null);
            }
        }
    }

    /**
     * reset all audio sessions of all packages.
     */
    public void resetAllAudioSessions() {
        // Every setting is detached from its session and its effect released. The stored presets
        // stay in the list.
        PreAudioEffectSetting setting = null;
        int size = mSetting.size();
        for (int i = 0; i < size; i++) {
            setting = mSetting.get(i);
            if (setting != null) {
                setting.setAudioSession(-1);
                PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
                if (preAudioEffect != null) {
                    preAudioEffect.release();
                    setting.setPreAudioEffect(null);
                }
            }
        }
    }

    /**
     * Does nothing.
     */
    public void releaseBackgroundAudioSession(String packageName, int audioSession) {
    }

    /**
     * Does nothing.
     */
    public void resumeActiveAudioSession() {
    }

    /**
     * checks if setting for packageName exists already or not
     */
    public boolean settingExists(String packageName) {
        // Null and empty names count as not existing, rather than throwing as findSetting does.
        if (packageName != null && packageName.length() > 0) {
            PreAudioEffectSetting setting = null;
            int size = mSetting.size();
            for (int i = 0; i < size; i++) {
                setting = mSetting.get(i);
                if (setting.getPackage().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if any settings has a running audio session.
     * 
     * @return true if at least one session is running.
     */
    boolean hasRunningSessions() {
        final int size = mSetting.size();
        for (int i = 0; i < size; i++) {
            final PreAudioEffectSetting setting = mSetting.get(i);
            // A session counts as running only while it holds an effect object, whatever its
            // stored session ID.
            if (setting.getPreAudioEffect() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a list of surround presets available. This list is generated from
     * the Sound Enhancement Library. Each item in the list can be used to
     * represent a possible surround preset selection in the UI.
     */
    public String[] getSurroundPresetNames() {
        // Session -1 is used only to query the library's preset list; the manager is never
        // attached to a setting.
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.getSurroundPresetNames();
    }

    /**
     * Gets the current equalizer setting.
     * 
     * @param packageName name of the package.
     * @return current equalizer setting. This value will be one of its range of
     *         values.
     */
    public int getCurrentEqualizerPreset(String packageName) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting != null) {
            return setting.getEqualizerPreset();
        } else {
            // Unknown packages report the default preset for content type 0, not an error.
            return getDefaultEqualizerPreset(AudioEffect.CONTENT_TYPE_MUSIC);
        }
    }

    /**
     * Gets the current surround setting.
     * 
     * @param packageName name of the package.
     * @return current surround setting. This value will be one of its range of
     *         values.
     */
    public int getCurrentSurroundPreset(String packageName) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting != null) {
            return setting.getSurroundPreset();
        } else {
            return getDefaultSurroundPreset(AudioEffect.CONTENT_TYPE_MUSIC);
        }
    }

    /**
     * Activate a specific Equalizer preset or one of the manual presets (-1,
     * -2, -3) for an audio session. For packages without a valid audio
     * session the preset is only stored.
     * 
     * @param packageName Name of the package.
     * @param preset New equalizer setting.
     */
    public void useEqualizerPreset(String packageName, int preset) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }
        int audioSession = setting.getAudioSession();
        PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
        if (audioSession > -1) {
            if (preAudioEffect == null) {
                preAudioEffect = new PreAudioEffectManager(audioSession);
                setting.setPreAudioEffect(preAudioEffect);
            }

            // The negative values -1, -2 and -3 are manual presets. Their stored levels are pushed
            // band by band. Any other value is a library preset index.
            if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL) {
                int[] bandlevels = setting.getBandLevels();
                for (int i = 0; i < bandlevels.length; i++) {
                    preAudioEffect.setBandLevel(i, bandlevels[i]);
                }
            } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER1) {
                int[] bandlevels = setting.getUser1BandLevels();
                for (int i = 0; i < bandlevels.length; i++) {
                    preAudioEffect.setBandLevel(i, bandlevels[i]);
                }
            } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER2) {
                int[] bandlevels = setting.getUser2BandLevels();
                for (int i = 0; i < bandlevels.length; i++) {
                    preAudioEffect.setBandLevel(i, bandlevels[i]);
                }
            } else {
                preAudioEffect.useEqualizerPreset(preset);
            }
            // The preset is stored only after it has been applied, so a throwing effect call
            // leaves the stored preset unchanged.
            setting.setEqualizerPreset(preset);
        } else {
            // session is invalid.
            if (preAudioEffect != null) {
                // A leftover effect without a valid session is released and cleared before
                // throwing. Nothing is stored in that case.
                preAudioEffect.release();
                setting.setPreAudioEffect(null);
                throw new IllegalStateException("Invalid audio session ID.");
            } else {
                // in this case we save the setting, because we will only
                // activate the effect once session is valid
                setting.setEqualizerPreset(preset);
            }
        }
    }

    /**
     * Activate a specific Surround preset for an audio session. For packages
     * without an audio effect the preset is only stored.
     * 
     * @param packageName Name of the package.
     * @param preset for the surround setting, retrieve presets from
     *        getSurroundPresetNames().
     */
    public void setSurroundPreset(String packageName, int preset) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }
        int audioSession = setting.getAudioSession();
        PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
        // Unlike useEqualizerPreset, this checks for an existing effect first. With a valid
        // session but no effect, the preset is only stored, not applied.
        if (preAudioEffect != null) {
            if (audioSession > -1) {
                preAudioEffect.setSurroundPreset(preset);
                setting.setSurroundPreset(preset);
            } else {
                preAudioEffect.release();
                setting.setPreAudioEffect(null);
                throw new IllegalStateException("Invalid audio session ID.");
            }
        } else {
            // in this case we save the setting, because we will only
            // activate the effect once session is valid
            setting.setSurroundPreset(preset);
        }
    }

    /**
     * Activate the ClearAudioPlus by setting the preferred data values for
     * equalizer, surround and clear stereo, or restore the stored settings.
     * 
     * @param packageName name of the package.
     * @param clearAudioPlus 1 to enable, any other value to restore.
     */
    public void setClearAudioPlus(String packageName, int clearAudioPlus) {

        PreAudioEffectSetting setting = findSetting(packageName);
        // An unknown package is ignored here without an exception, unlike the other setters.
        if (setting != null) {
            int audioSession = setting.getAudioSession();
            PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
            if (audioSession > -1) {
                if (preAudioEffect == null) {
                    preAudioEffect = new PreAudioEffectManager(audioSession);
                    setting.setPreAudioEffect(preAudioEffect);
                }
                // Value 1 applies the ClearAudio Plus presets to the effect only. The stored
                // settings are not changed, so any other value can restore them.
                if (clearAudioPlus == 1) {

                    int equalizerPreset = searchEqualizerPresetPosition(PRESET_NAME_CLEAR_AUDIO_PLUS_EQUALIZER);
                    preAudioEffect.useEqualizerPreset(equalizerPreset);
                    int surroundPreset = searchSurroundPresetPosition(PRESET_NAME_CLEAR_AUDIO_PLUS_SURROUND);
                    preAudioEffect.setSurroundPreset(surroundPreset);
                    preAudioEffect.setClearStereo(true);
                } else {
                    // Going through useEqualizerPreset re-applies stored manual band levels when
                    // the saved preset is -1, -2 or -3.
                    useEqualizerPreset(packageName,
                            setting.getEqualizerPreset());
                    preAudioEffect.setSurroundPreset(setting
                            .getSurroundPreset());
                    preAudioEffect.setClearStereo(setting.getClearStereo());
                }
            } else {
                if (preAudioEffect != null) {
                    preAudioEffect.release();
                    setting.setPreAudioEffect(null);
                    throw new IllegalStateException("Invalid audio session ID.");
                }
            }
        }
    }

    /**
     * called by the various functions when no information can be retrieved
     * about the audio session or package. The value returned here is the list
     * position of the "Off" equalizer preset, not an internal preset number.
     */
    private int getDefaultEqualizerPreset(int contentType) {
        return searchEqualizerPresetPosition("Off");
    }

    /**
     * called by the various functions when no information can be retrieved
     * about the audio session or package, default values will return and are
     * based on the specified content type.
     */
    private int getDefaultSurroundPreset(int contentType) {
        String entry = "Off";
        // content type 1 defaults to the ClearAudio Plus surround mode
        if (contentType == AudioEffect.CONTENT_TYPE_MOVIE) {
            entry = PRESET_NAME_CLEAR_AUDIO_PLUS_SURROUND;
        }
        return searchSurroundPresetPosition(entry);
    }

    /**
     * since we always return indexes (position in list) of the arrays of
     * equalizer presets in this class to hide the internal devcadia preset
     * number to the UI, we have to also use the indexes when searching for the
     * preset to apply. by searching and getting the index with a string we can
     * get the exact index.
     */
    private int searchEqualizerPresetPosition(String stringResourceName) {
        int position = 0;
        String[] equalizerPresets = getEqualizerPresets();
        if (equalizerPresets != null) {
            for (int i = 0; i < equalizerPresets.length; i++) {
                // If no name matches, position 0 is returned, the same as for a match at index 0.
                if (equalizerPresets[i].equals(stringResourceName)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * since we always return indexes (position in list) of the arrays of
     * surround presets in this class to hide the internal devcadia preset
     * number to the UI, we have to also use the indexes when searching for the
     * preset to apply. by searching and getting the index with a string we can
     * get the exact index.
     */
    private int searchSurroundPresetPosition(String stringResourceName) {
        int position = 0;
        String[] surroundPresets = getSurroundPresetNames();
        if (surroundPresets != null) {
            for (int i = 0; i < surroundPresets.length; i++) {
                // If no name matches, position 0 is returned.
                if (surroundPresets[i].equals(stringResourceName)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Gets current band levels for a package. For the manual presets (-1, -2,
     * -3) the stored levels are returned. For other presets without an active
     * audio session, a temporary object is used to retrieve the band levels of
     * the preset.
     * 
     * @param packageName Name of the package.
     * @return array of band levels.
     */
    public int[] getBandLevels(String packageName) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }

        // Manual presets -1, -2 and -3 come from stored arrays. Any other preset is read from the
        // library.
        int preset = getCurrentEqualizerPreset(packageName);
        int[] retVal = null;
        if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL) {
            retVal = setting.getBandLevels();
        } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER1) {
            retVal = setting.getUser1BandLevels();
        } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER2) {
            retVal = setting.getUser2BandLevels();
        } else {
            int audioSession = setting.getAudioSession();
            PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
            if (audioSession > -1) {
                // With a valid session, a missing effect is created on demand and kept on the
                // setting.
                if (preAudioEffect == null) {
                    preAudioEffect = new PreAudioEffectManager(audioSession);
                    setting.setPreAudioEffect(preAudioEffect);
                }
                retVal = preAudioEffect.getBandLevels();
            } else {
                if (preAudioEffect != null) {
                    preAudioEffect.release();
                    setting.setPreAudioEffect(null);
                    throw new IllegalStateException("Invalid audio session ID.");
                }

                // Without a session of its own, a throwaway MediaPlayer supplies a session ID, so
                // the preset's band levels can be read from the library. On success the setting
                // goes back to session -1 with no effect. The finally block releases the effect
                // and the player even when a call throws.
                MediaPlayer tempPlayer = new MediaPlayer();
                audioSession = tempPlayer.getAudioSessionId();
                preAudioEffect = new PreAudioEffectManager(audioSession);
                try {
                    setting.setAudioSession(audioSession);
                    setting.setPreAudioEffect(preAudioEffect);
                    preAudioEffect.useEqualizerPreset(preset);
                    retVal = preAudioEffect.getBandLevels();
                    setting.setPreAudioEffect(null);
                    setting.setAudioSession(-1);
                } finally {
                    preAudioEffect.release();
                    tempPlayer.release();
                }
            }
        }
        return retVal;
    }

    /**
     * Gets current band level for a specific band of a package.
     * 
     * @param packageName Name of the package.
     * @param band band number, integer.
     * @return bandLevel An Integer.
     */
    public int getBandLevel(String packageName, int band) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }
        int preset = getCurrentEqualizerPreset(packageName);
        int bandLevel = 0;
        // Manual presets -1, -2 and -3 read the stored level of the band. Other presets ask the
        // library.
        if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL) {
            bandLevel = setting.getBandLevel(band);
        } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER1) {
            bandLevel = setting.getUser1BandLevel(band);
        } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER2) {
            bandLevel = setting.getUser2BandLevel(band);
        } else {
            int audioSession = setting.getAudioSession();
            PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
            if (audioSession > -1) {
                if (preAudioEffect == null) {
                    preAudioEffect = new PreAudioEffectManager(audioSession);
                    setting.setPreAudioEffect(preAudioEffect);
                }
                bandLevel = preAudioEffect.getBandLevel(band);
            } else {
                if (preAudioEffect != null) {
                    preAudioEffect.release();
                    setting.setPreAudioEffect(null);
                    throw new IllegalStateException("Invalid audio session ID.");
                } else {
                    // Same throwaway-session lookup as in getBandLevels, for a single band.
                    MediaPlayer tempPlayer = new MediaPlayer();
                    audioSession = tempPlayer.getAudioSessionId();
                    preAudioEffect = new PreAudioEffectManager(audioSession);
                    try {
                        setting.setAudioSession(audioSession);
                        setting.setPreAudioEffect(preAudioEffect);
                        preAudioEffect.useEqualizerPreset(preset);
                        bandLevel = preAudioEffect.getBandLevel(band);
                        setting.setPreAudioEffect(null);
                        setting.setAudioSession(-1);
                    } finally {
                        preAudioEffect.release();
                        tempPlayer.release();
                    }
                }
            }
        }
        return bandLevel;
    }

    /**
     * Sets a specific band level for a package. If manual preset -2 or -3 is
     * active, its levels are updated. Otherwise the levels are stored in
     * manual preset -1, which becomes the active preset.
     * 
     * @param packageName Name of the package.
     * @param band number
     * @param bandLevel level to set.
     */
    public void setBandLevel(String packageName, int band, int bandLevel) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }

        int audioSession = setting.getAudioSession();
        PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();

        if (audioSession > -1) {
            if (preAudioEffect == null) {
                preAudioEffect = new PreAudioEffectManager(audioSession);
                setting.setPreAudioEffect(preAudioEffect);
            }
            preAudioEffect.setBandLevel(band, bandLevel);
            int preset = getCurrentEqualizerPreset(packageName);
            // Editing while manual preset -2 or -3 is active updates that preset. Any other preset
            // turns into manual preset -1, seeded with the effect's current levels.
            if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER1) {
                setting.setUser1BandLevels(preAudioEffect.getBandLevels());
            } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER2) {
                setting.setUser2BandLevels(preAudioEffect.getBandLevels());
            } else {
                setting.setBandLevels(preAudioEffect.getBandLevels());
                setting.setEqualizerPreset(PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL);
            }
        } else {
            if (preAudioEffect != null) {
                preAudioEffect.release();
                setting.setPreAudioEffect(null);
                throw new IllegalStateException("Invalid audio session ID.");
            } else {
                // With no session, a throwaway MediaPlayer session is borrowed just long enough to
                // compute the levels to store. The setting is reset to -1 with no effect before
                // the finally block releases both objects.
                MediaPlayer tempPlayer = new MediaPlayer();
                audioSession = tempPlayer.getAudioSessionId();
                preAudioEffect = new PreAudioEffectManager(audioSession);
                try {
                    setting.setAudioSession(audioSession);
                    setting.setPreAudioEffect(preAudioEffect);
                    int preset = getCurrentEqualizerPreset(packageName);
                    if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL) {
                        preAudioEffect.setBandLevel(band, bandLevel);
                        int[] bands = preAudioEffect.getBandLevels();
                        // update setting
                        int[] tempLevels = setting.getBandLevels();
                        // The temporary effect starts from the library's own levels, not the
                        // stored ones, so only the changed band is copied back. Copying the whole
                        // array would overwrite the other stored bands of this manual preset.
                        tempLevels[band] = bands[band];
                        setting.setBandLevels(tempLevels);
                    } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER1) {
                        preAudioEffect.setBandLevel(band, bandLevel);
                        int[] bands = preAudioEffect.getBandLevels();
                        // update setting
                        int[] tempLevels = setting.getUser1BandLevels();
                        tempLevels[band] = bands[band];
                        setting.setUser1BandLevels(tempLevels);
                    } else if (preset == PreAudioEffectUtilities.PRESET_EQUALIZER_USER2) {
                        preAudioEffect.setBandLevel(band, bandLevel);
                        int[] bands = preAudioEffect.getBandLevels();
                        // update setting
                        int[] tempLevels = setting.getUser2BandLevels();
                        tempLevels[band] = bands[band];
                        setting.setUser2BandLevels(tempLevels);
                    } else {
                        // A named preset is loaded first so every other band keeps that preset's
                        // level. The result then becomes manual preset -1, and all levels are
                        // stored, as in the branch with a live session.
                        preAudioEffect.useEqualizerPreset(preset);
                        setting.setEqualizerPreset(PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL);
                        preAudioEffect.setBandLevel(band, bandLevel);
                        setting.setBandLevels(preAudioEffect.getBandLevels());
                    }
                    setting.setPreAudioEffect(null);
                    setting.setAudioSession(-1);
                } finally {
                    preAudioEffect.release();
                    tempPlayer.release();
                }
            }
        }
    }

    /**
     * Gets default band levels for an equalizer preset setting.
     * 
     * @param packageName the name of the package that we want to change setting
     *        for
     * @param preset index of the preset.
     * @return array with a zero level for every band.
     */
    public int[] getDefaultBandLevels(String packageName, int preset) {
        // The array length follows the library's band count, and every level is 0. For example, 5
        // bands give {0, 0, 0, 0, 0}. The package name and preset do not change the result.
        int bands = getNumberOfBands();
        int[] defaultBandLevels = new int[bands];
        for (int i = 0; i < bands; i++) {
            defaultBandLevels[i] = 0;
        }
        return defaultBandLevels;
    }

    /**
     * Returns a list of presets available. This list is generated from the
     * Sound Enhancement Library. Each item in the list can be used to represent
     * a possible equalizer preset selection in the UI.
     * 
     * @return array of Strings. Each string contains a preset description.
     */
    public String[] getEqualizerPresets() {
        // Session -1 is used only to query library capabilities, as in getSurroundPresetNames.
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.getEqualizerPresets();
    }

    /**
     * Returns the number of bands available in the EQ.
     * 
     * @return number of bands.
     */
    public int getNumberOfBands() {
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.getNumberOfBands();
    }

    /**
     * Gets lower and upper band level limits for all bands.
     * 
     * @return int array with the band level range.
     */
    public int[] getBandLevelRange() {
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.getBandLevelRange();
    }

    /**
     * Gets the center frequencies of the bands.
     * 
     * @return int array with centre freqs.
     */
    public int[] getCenterFreqs() {
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.getCenterFreqs();
    }

    /**
     * Checks whether Clear Stereo is enabled or not for a package.
     * 
     * @return true if enabled.
     */
    public boolean getCurrentClearStereo(String packageName) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting != null) {
            return setting.getClearStereo();
        } else {
            return getDefaultClearStereo();
        }
    }

    /**
     * Activate or deactivate clear stereo for a package.
     * 
     * @param packageName Name of the package.
     * @param clearStereoState true for active
     */
    public void setClearStereo(String packageName, boolean clearStereoState) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }
        int audioSession = setting.getAudioSession();
        PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();

        // A stored state is applied only while an effect exists and the session is valid.
        // Otherwise it is saved for the next valid session.
        if (preAudioEffect != null) {
            if (audioSession > -1) {
                preAudioEffect.setClearStereo(clearStereoState);
                setting.setClearStereo(clearStereoState);
            } else {
                preAudioEffect.release();
                throw new IllegalStateException("Invalid audio session ID.");
            }
        } else {
            // in this case we save the setting, because we will only
            // activate the effect once session is valid
            setting.setClearStereo(clearStereoState);
        }
    }

    /**
     * Checks whether dynamic normalizer is enabled or not for a package.
     * 
     * @return Boolean
     */
    public boolean getCurrentDynamicNormalizer(String packageName) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting != null) {
            return setting.getDynamicNormalizer();
        } else {
            return getDefaultDynamicNormalizer();
        }
    }

    /**
     * Activate or deactivate dynamic normalizer for a package.
     * 
     * @param packageName Name of the package.
     * @param dynamicNormalizerState true for active
     */
    public void setDynamicNormalizer(String packageName, boolean dynamicNormalizerState) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting == null) {
            throw new IllegalStateException("Invalid package name.");
        }
        int audioSession = setting.getAudioSession();
        PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();

        // Same rule as setClearStereo: the state is applied only with an effect and a valid
        // session, otherwise it is saved.
        if (preAudioEffect != null) {
            if (audioSession > -1) {
                preAudioEffect.setDynamicNormalizer(dynamicNormalizerState);
                setting.setDynamicNormalizer(dynamicNormalizerState);
            } else {
                preAudioEffect.release();
                throw new IllegalStateException("Invalid audio session ID.");
            }
        } else {
            // in this case we save the setting, because we will only
            // activate the effect once session is valid
            setting.setDynamicNormalizer(dynamicNormalizerState);
        }
    }

    /**
     * called by the various functions when no information can be retrieved
     * about the audio session or package.
     */
    private boolean getDefaultClearStereo() {
        // OFF by default
        return false;
    }

    /**
     * called by the various functions when no information can be retrieved
     * about the audio session or package.
     */
    private boolean getDefaultDynamicNormalizer() {
        // OFF by default
        return false;
    }

    private PreAudioEffectSetting findSetting(String packageName) {
        PreAudioEffectSetting retVal = null;

        // Null or empty names throw IllegalArgumentException here, while settingExists returns
        // false for them. Every caller of findSetting therefore throws on such names.
        if (packageName != null && packageName.length() > 0) {
            int size = mSetting.size();
            for (int i = 0; i < size; i++) {
                retVal = mSetting.get(i);
                if (retVal.getPackage().equals(packageName)) {
                    return retVal;
                }
            }
            // A missing package returns null. Each caller decides whether that is an error.
            return null;
        } else {
            throw new IllegalArgumentException("Invalid package name.");
        }
    }

    private PreAudioEffectSetting createNewSetting(String packageName, int audioSession,
            int audioType) {
        PreAudioEffectSetting retVal = findSetting(packageName);
        if (retVal == null) {
            retVal = createDefaultSetting(packageName, audioSession, audioType);
            // The setting must be in the list before the calls below, because each of them looks
            // the package up by name and throws IllegalStateException if it is missing.
            mSetting.add(retVal);

            if (audioSession > -1) {
                PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(audioSession);
                retVal.setPreAudioEffect(preAudioEffect);

                // set equalizer preset
                int equalizerPreset = getDefaultEqualizerPreset(audioType);
                // The default preset is recomputed from audioType, giving the same value that
                // createDefaultSetting stored.
                useEqualizerPreset(packageName, equalizerPreset);

                // set surround preset
                int surroundPreset = retVal.getSurroundPreset();
                setSurroundPreset(packageName, surroundPreset);

                // set dynamic normalizer
                setDynamicNormalizer(packageName,
                        retVal.getDynamicNormalizer());

                // set clear stereo
                setClearStereo(packageName, retVal.getClearStereo());
            }
        }
        return retVal;
    }

    private PreAudioEffectSetting createDefaultSetting(String packName, int audioSession,
            int audioType) {
        // All three manual band arrays start at zero. The equalizer and surround defaults depend
        // on audioType.
        return new PreAudioEffectSetting(packName, audioSession, audioType,
                getDefaultEqualizerPreset(audioType),
                getDefaultBandLevels(packName, PreAudioEffectUtilities.PRESET_EQUALIZER_MANUAL),
                getDefaultBandLevels(packName, PreAudioEffectUtilities.PRESET_EQUALIZER_USER1),
                getDefaultBandLevels(packName, PreAudioEffectUtilities.PRESET_EQUALIZER_USER2),
                getDefaultDynamicNormalizer(),
                getDefaultClearStereo(),
                getDefaultSurroundPreset(audioType));
    }

    protected void retrieveSettingsFromPrefs() {
        String[] packageNameList = null;
        PreAudioEffectSetting setting = null;
        SharedPreferences preferences = null;
        // After an upgrade, the package list comes from the upgrade step instead of a scan of the
        // preferences directory.
        if (mUpdateSharedPreferences.getUpgraded()) {
            packageNameList = mUpdateSharedPreferences
                    .getUpgradedPackageNameList();
        } else {
            packageNameList = getPackageListFromPrefs(mContext);
        }
        if (packageNameList != null) {
            // LOCK is static, so reads and writes of the settings files are serialized across all
            // instances of this class.
            synchronized (LOCK) {
                int size = packageNameList.length;
                for (int i = 0; i < size; i++) {
                    String currentPackageName = packageNameList[i];
                    // entries for files that are not settings files are null
                    if (currentPackageName == null) {
                        continue;
                    }
                    String prefsTag = currentPackageName + PREFERENCE_SUFFIX;
                    preferences = mContext.getSharedPreferences(prefsTag,
                            Context.MODE_PRIVATE);
                    setting = PreAudioEffectSetting
                            .getFromPrefs(currentPackageName, preferences);
                    // Packages whose preferences yield no setting are skipped.
                    if (setting != null) {
                        mSetting.add(setting);
                    }
                }
            }
        }
    }

    /**
     * save settings of the given package into its own sharedprefs file.
     */
    public void saveSettingsToPrefs(String packageName) {
        SharedPreferences preferences = null;
        if (packageName != null && !packageName.equals("")) {
            synchronized (LOCK) {
                PreAudioEffectSetting setting = findSetting(packageName);
                if (setting == null) {
                    throw new IllegalStateException("Invalid package name.");
                }

                // The file name is the package name plus PREFERENCE_SUFFIX, which is exactly what
                // getPackagenameIndex strips when reading the list back.
                String prefsTag = packageName + PREFERENCE_SUFFIX;
                preferences = mContext.getSharedPreferences(prefsTag,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Clearing first drops keys that saveToPrefs no longer writes. apply() commits in
                // memory at once and writes the file asynchronously.
                editor.clear();
                setting.saveToPrefs(editor);
                editor.apply();
            }
        }
    }

    /**
     * Sets a control status listener on the current audio effect of the
     * package, if there is one.
     */
    public void setControlStatusListener(String packageName,
            PreAudioEffectManager.OnControlStatusChangeListener listener) {
        PreAudioEffectSetting setting = findSetting(packageName);
        if (setting != null) {
            PreAudioEffectManager preAudioEffect = setting.getPreAudioEffect();
            if (preAudioEffect != null) {
                // Only the current effect gets the listener. An effect created later, for example
                // on a session change, does not inherit it.
                preAudioEffect.setControlStatusListener(listener);
            }
        }
    }

    /**
     * This helper method is made in order to retrieve all packages from the
     * preference library. Entries for files that are not settings files are
     * null.
     * 
     * @param context of the package that wants to retrieve its own data.
     * @return a string array with the package names, or null
     */
    public String[] getPackageListFromPrefs(Context context) {
        String[] packageList = null;
        File dir = null;
        String path = null;
        String packagename = null;
        int packagenameEndIndex = -1;
        // Null is returned for a null context, an unknown own package, a missing directory, or an
        // empty directory.
        if (context == null) {
            return packageList;
        }
        ApplicationInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        path = packageInfo.dataDir + File.separator + SHARED_PREFS_FOLDER_PATH
                + File.separator;
        dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            packageList = dir.list();
            if (packageList != null && packageList.length > 0) {
                // The array keeps the directory's length. Each file name is replaced by its
                // package name, or by null when it lacks the settings suffix.
                for (int i = 0; i < packageList.length; i++) {
                    packagenameEndIndex = getPackagenameIndex(packageList[i]);
                    if (packagenameEndIndex != -1) {
                        packagename = packageList[i].substring(0, packagenameEndIndex);
                        packageList[i] = packagename;
                    } else {
                        packageList[i] = null;
                    }
                }
            } else {
                packageList = null;
            }
        }
        return packageList;
    }

    private int getPackagenameIndex(String filename) {
        // index where the settings file suffix starts, or -1
        // For example, "com.example.app-SE-SETTINGS.xml" gives 15, the length of
        // "com.example.app". A file without "-SE-SETTINGS.xml" gives -1. The last occurrence is
        // used, so a package name that contains the suffix text keeps it.
        return filename.lastIndexOf(PREFERENCE_SUFFIX.concat(XML_EXTENSION));
    }
}
