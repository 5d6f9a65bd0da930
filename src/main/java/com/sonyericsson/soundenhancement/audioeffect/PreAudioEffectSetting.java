/*
 * Holds one package's audio effect choices (content type, equalizer and surround presets, three
 * per-band level arrays and two on/off flags) together with an optional PreAudioEffectManager, and
 * converts them to and from SharedPreferences. The constructor and setters check ranges before
 * storing. saveToPrefs writes the values under fixed keys, with an index suffix for each band, and
 * getFromPrefs rebuilds an instance from those keys. The package name and audio session are not
 * persisted, so the caller supplies the package on load and the session comes back as -1.
 */
package com.sonyericsson.soundenhancement.audioeffect;

import android.content.SharedPreferences;

class PreAudioEffectSetting {
    /**
     * Preference keys shared by saveToPrefs and getFromPrefs. The three band keys become per-index
     * keys such as BAND_0 and BAND_1.
     */
    private static final String CONTENT_TYPE = "CONTENT_TYPE";
    private static final String EQUALIZER_PRESET = "EQUALIZER_PRESET";
    private static final String SURROUND_PRESET = "SURROUND_PRESET";
    private static final String D_NORMAL = "D_NORMAL";
    private static final String BAND = "BAND";
    private static final String USER1BAND = "USER1BAND";
    private static final String USER2BAND = "USER2BAND";
    private static final String C_STEREO = "C_STEREO";


    public PreAudioEffectSetting(final String packageName, final int audioSession,
            final int contentType, final int equalizerPreset, final int[] bandLevels,
            final int[] user1BandLevels, final int[] user2BandLevels,
            final Boolean dynamicNormalizer, final Boolean clearStereo,
            final int surroundPreset) {
        // -1 is the lowest accepted value for the session, content type and surround preset. The
        // equalizer preset must be strictly above PRESET_EQUALIZER_INVALID. The band arrays are
        // stored as given and are not checked here, unlike in the setters.
        if (packageName == null || packageName.length() <= 0) {
            throw new IllegalArgumentException("Invalid package name.");
        }
        if (audioSession < -1) {
            throw new IllegalArgumentException("Invalid audio session ID.");
        }
        if (contentType < -1) {
            throw new IllegalArgumentException("Invalid content type.");
        }
        if (surroundPreset < -1) {
            throw new IllegalArgumentException("Invalid surround preset number.");
        }
        if (equalizerPreset <= PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID) {
            throw new IllegalArgumentException("Invalid equalizer preset number.");
        }
        mPackageName = packageName;
        mAudioSession = audioSession;
        mContentType = contentType;
        mEqualizerPreset = equalizerPreset;
        mBandLevels = bandLevels;
        mUser1BandLevels = user1BandLevels;
        mUser2BandLevels = user2BandLevels;
        // The Boolean arguments are unboxed into primitive fields at this point.
        mDynamicNormalizer = dynamicNormalizer;
        mClearStereo = clearStereo;
        mSurroundPreset = surroundPreset;
    }

    public String getPackage() {
        return mPackageName;
    }

    public int getAudioSession() {
        return mAudioSession;
    }

    public void setAudioSession(final int audioSession) {
        if (audioSession < -1) {
            throw new IllegalArgumentException("audioSession is invalid.");
        }
        mAudioSession = audioSession;
    }

    public int getContentType() {
        return mContentType;
    }

    public int getEqualizerPreset() {
        return mEqualizerPreset;
    }

    public int getSurroundPreset() {
        return mSurroundPreset;
    }

    public void setEqualizerPreset(final int presetNum) {
        if (presetNum <= PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID) {
            throw new IllegalArgumentException("equalizer preset is invalid.");
        }
        mEqualizerPreset = presetNum;
    }

    public void setSurroundPreset(final int presetNumber) {
        if (presetNumber < -1) {
            throw new IllegalArgumentException("surround preset is invalid.");
        }
        mSurroundPreset = presetNumber;
    }

    public int[] getBandLevels() {
        // Returns the stored array itself, not a copy, so changes the caller makes to it also
        // change this setting.
        return mBandLevels;
    }

    public int getBandLevel(final int band) {
        // The index is not checked, so a band outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mBandLevels[band];
    }

    public void setBandLevels(final int[] bandLevels) {
        // Rejects null or empty arrays; a non-empty array of any length is accepted without
        // comparing it to the other level arrays.
        if (bandLevels == null || bandLevels.length <= 0) {
            throw new IllegalArgumentException("band level is invalid.");
        }
        mBandLevels = bandLevels;
    }

    public int[] getUser1BandLevels() {
        return mUser1BandLevels;
    }

    public int getUser1BandLevel(final int band) {
        return mUser1BandLevels[band];
    }

    public void setUser1BandLevels(final int[] bandLevels) {
        if (bandLevels == null || bandLevels.length <= 0) {
            throw new IllegalArgumentException("band level is invalid.");
        }
        mUser1BandLevels = bandLevels;
    }

    public int[] getUser2BandLevels() {
        return mUser2BandLevels;
    }

    public int getUser2BandLevel(final int band) {
        return mUser2BandLevels[band];
    }

    public void setUser2BandLevels(final int[] bandLevels) {
        if (bandLevels == null || bandLevels.length <= 0) {
            throw new IllegalArgumentException("band level is invalid.");
        }
        mUser2BandLevels = bandLevels;
    }

    public boolean getClearStereo() {
        return mClearStereo;
    }

    public void setClearStereo(final boolean enabled) {
        mClearStereo = enabled;
    }

    public boolean getDynamicNormalizer() {
        return mDynamicNormalizer;
    }

    public void setDynamicNormalizer(final boolean enabled) {
        mDynamicNormalizer = enabled;
    }

    public PreAudioEffectManager getPreAudioEffect() {
        return mPreAudioEffect;
    }

    public void setPreAudioEffect(final PreAudioEffectManager preAudioEffect) {
        // Releases the old manager only when it is replaced by a different instance, null
        // included. Passing the same instance again keeps it alive.
        if (mPreAudioEffect != null && mPreAudioEffect != preAudioEffect) {
            mPreAudioEffect.release();
        }
        mPreAudioEffect = preAudioEffect;
    }

    /**
     * Only stages the values in the editor; the caller must still call apply or commit. Each array
     * is written with one key per index, so a 5-band setting produces BAND_0 through BAND_4 and
     * the matching USER1BAND_ and USER2BAND_ keys.
     */
    final void saveToPrefs(final SharedPreferences.Editor editor) {
        editor.putInt(CONTENT_TYPE, mContentType);
        editor.putInt(EQUALIZER_PRESET, mEqualizerPreset);
        editor.putInt(SURROUND_PRESET, mSurroundPreset);

        for (int i = 0; i < mBandLevels.length; i++) {
            editor.putInt(BAND + "_" + i, mBandLevels[i]);
        }
        for (int i = 0; i < mUser1BandLevels.length; i++) {
            editor.putInt(USER1BAND + "_" + i, mUser1BandLevels[i]);
        }
        for (int i = 0; i < mUser2BandLevels.length; i++) {
            editor.putInt(USER2BAND + "_" + i, mUser2BandLevels[i]);
        }
        editor.putBoolean(D_NORMAL, mDynamicNormalizer);
        editor.putBoolean(C_STEREO, mClearStereo);

    }

    /**
     * Returns null unless both the equalizer and surround presets were saved.
     * PRESET_EQUALIZER_INVALID is the equalizer default that means "not stored"; a surround preset
     * of -1 is a valid stored value.
     */
    static final PreAudioEffectSetting
            getFromPrefs(final String packageName, final SharedPreferences prefs) {

        // Package-private; also reachable as a static factory. Stays null if the presets were
        // never saved, and that null is what gets returned.
        PreAudioEffectSetting setting = null;
        int bandNum = 0;

        // The session is never stored, so a loaded setting always starts with -1.
        int audioSession = -1;
        int contentType = prefs.getInt(CONTENT_TYPE, -1);
        int equalizerPreset = prefs.getInt(EQUALIZER_PRESET,
                PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID);
        int surroundPreset = prefs.getInt(SURROUND_PRESET, -1);

        // The surround check uses contains rather than the read value, because the -1 default
        // cannot tell a stored -1 apart from a missing key.
        if (equalizerPreset != PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID
                && prefs.contains(SURROUND_PRESET)) {
            // Count the stored bands until the first missing key.
            while (prefs.getInt(BAND + "_" + bandNum, Integer.MAX_VALUE) != Integer.MAX_VALUE) {
                bandNum++;
            }

            // The BAND_ key count sets the length of all three arrays. For example, if BAND_0 to
            // BAND_4 are stored, bandNum is 5 and each user array also has 5 entries, with 0 for
            // any missing USER1BAND_ or USER2BAND_ key.
            int[] bandLevels = new int[bandNum];
            for (int i = 0; i < bandLevels.length; i++) {
                bandLevels[i] = prefs.getInt(BAND + "_" + i, 0);
            }
            int[] user1BandLevels = new int[bandNum];
            for (int i = 0; i < user1BandLevels.length; i++) {
                user1BandLevels[i] = prefs.getInt(USER1BAND + "_" + i, 0);
            }
            int[] user2BandLevels = new int[bandNum];
            for (int i = 0; i < user2BandLevels.length; i++) {
                user2BandLevels[i] = prefs.getInt(USER2BAND + "_" + i, 0);
            }
            // Missing flag keys read as false, the same default the fields use.
            boolean dynamicNormalizer = prefs.getBoolean(D_NORMAL, false);
            boolean clearStereo = prefs.getBoolean(C_STEREO, false);
            // The constructor checks run again here. A stored content type below -1 would throw
            // IllegalArgumentException instead of returning null.
            setting = new PreAudioEffectSetting(packageName, audioSession, contentType,
                    equalizerPreset, bandLevels, user1BandLevels, user2BandLevels,
                    dynamicNormalizer, clearStereo, surroundPreset);
        }
        return setting;
    }

    /**
     * These defaults match the values that getFromPrefs reads for missing keys.
     */
    private String mPackageName = null;
    private int mAudioSession = -1;
    private int mContentType = -1;
    private int mEqualizerPreset = PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID;
    private int mSurroundPreset = -1;
    private int[] mBandLevels = null;
    private int[] mUser1BandLevels = null;
    private int[] mUser2BandLevels = null;
    private boolean mDynamicNormalizer = false;
    private boolean mClearStereo = false;
    /**
     * Owned by this setting. setPreAudioEffect releases the previous value when it is replaced.
     */
    private PreAudioEffectManager mPreAudioEffect = null;
}
