package com.sonyericsson.soundenhancement.audioeffect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.sonyericsson.soundenhancement.R;

import java.util.Arrays;

/**
 * This class handle query of available presets, etc.
 */
public class PreAudioEffectUtilities {
    private static final String LOG_TAG = "SoundEnhancement";

    public static final String PRESET_NAME_EQUALIZER_OFF = "Off";
    public static final String PRESET_NAME_EQUALIZER_ROCK = "Rock";
    public static final String PRESET_NAME_EQUALIZER_POP = "Pop";
    public static final String PRESET_NAME_EQUALIZER_JAZZ = "Jazz";
    public static final String PRESET_NAME_EQUALIZER_CLEAR_AUDIO_PLUS = "ClearAudio Plus";
    public static final String PRESET_NAME_EQUALIZER_UNIQUE = "Unique";
    public static final String PRESET_NAME_EQUALIZER_SOUL = "Soul";
    public static final String PRESET_NAME_EQUALIZER_EASY_LISTENING = "Easy Listening";
    public static final String PRESET_NAME_EQUALIZER_BASS_BOOST = "Bass Boost";
    public static final String PRESET_NAME_EQUALIZER_TREBLE_BOOST = "Treble Boost";
    public static final String PRESET_NAME_EQUALIZER_MANUAL = "Manual";
    public static final String PRESET_NAME_EQUALIZER_USER1 = "User defined 1";
    public static final String PRESET_NAME_EQUALIZER_USER2 = "User defined 2";

    /**
     * Negative on purpose: library preset numbers are positions in the queried name array, which
     * are zero or more. INVALID is never put in the list, so looking it up in the list always
     * throws.
     */
    public static final int PRESET_EQUALIZER_MANUAL = -1;
    public static final int PRESET_EQUALIZER_USER1 = -2;
    public static final int PRESET_EQUALIZER_USER2 = -3;
    public static final int PRESET_EQUALIZER_INVALID = -4;

    public static final String PRESET_NAME_SURROUND_OFF = "Off";
    public static final String PRESET_NAME_SURROUND_STUDIO = "Mode1";
    public static final String PRESET_NAME_SURROUND_CLUB = "Mode2";
    public static final String PRESET_NAME_SURROUND_MODE3 = "Mode3";
    public static final String PRESET_NAME_SURROUND_CONCERT_HALL = "Mode4";

    /**
     * Parallel arrays, null until the matching query method has run. Every getter below that reads
     * them throws IllegalStateException while they are null.
     */
    String[] mEqualizerPresetNamesOfUiListOrder;
    int[] mLibEqualizerPresetOfUiListOrder;

    String[] mSurroundPresetNamesOfUiListOrder;
    int[] mLibSurroundPresetOfUiListOrder;

    public static final String ACCENT_COLOR = "com.sonyericsson.uxp/color/semc_theme_accent_color";
    public static final String DEFAULT_ACCENT_COLOR = "#E066FF";

    /** Check if ClearAudio is supported
     *  @return if supported, return true; if not, return false.*/
    public boolean isEffectUuidClearAudio() {
        // A new manager is created on every call just to ask this question, so nothing is cached
        // between calls.
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.isClearAudioSupported();
    }

    /** Check if VPT is supported.
     *  @return if supported, return true; if not, return false.*/
    public boolean isEffectTypeVptAvailable() {
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.isVptSupported();
    }

    /**
     * Check if dynamic normalizer is supported
     *
     * @return  if supported, return true; if not, return false.
     */
    public boolean isEffectDynamicNormalizerAvailable() {
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        return preAudioEffect.isDynamicNormalizerSupported();
    }

    /** Localise preset name.
     *  @param context The context
     *  @param presetName The name of preset
     *  @return translated string*/
    public String getLocalisedEqualizerPresetName(final Context context, String presetName) {
        Resources res = context.getResources();
        // A null name becomes an empty string instead of throwing.
        if (presetName == null) {
            presetName = "";
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_ROCK)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_heavy_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_POP)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_pops_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_JAZZ)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_jazz_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_UNIQUE)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_unique_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_SOUL)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_soul_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_EASY_LISTENING)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_easy_listening_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_BASS_BOOST)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_bass_boost_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_TREBLE_BOOST)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_treble_boost_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_OFF)) {
            // The equalizer and surround "Off" constants are the same string. Which translation is
            // used depends only on which method is called.
            presetName = res.getString(R.string.sound_enhance_strings_setting_preset_off_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_MANUAL)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_manual_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_USER1)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_user_defined_1_txt);
        } else if (presetName.equals(PRESET_NAME_EQUALIZER_USER2)) {
            presetName = res.getString(R.string.sound_enhance_strings_setting_user_defined_2_txt);
        } else {
            // Unmatched names, such as "ClearAudio Plus", are returned unchanged after the
            // warning.
            Log.w(LOG_TAG, "This equalizer preset name haven't got any translation: " + presetName);
        }
        return presetName;
    }

    /** Localise band level.
     *  @param context The context
     *  @param bandLevel The level of band
     *  @return translated string*/
    public String getLocalisedBandLevel(final Context context, final int bandLevel) {
        String retString = null;
        Resources res = context.getResources();
        if (bandLevel == -10) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m10_txt);
        } else if (bandLevel == -9) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m9_txt);
        } else if (bandLevel == -8) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m8_txt);
        } else if (bandLevel == -7) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m7_txt);
        } else if (bandLevel == -6) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m6_txt);
        } else if (bandLevel == -5) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m5_txt);
        } else if (bandLevel == -4) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m4_txt);
        } else if (bandLevel == -3) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m3_txt);
        } else  if (bandLevel == -2) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m2_txt);
        } else if (bandLevel == -1) {
            retString = res.getString(R.string.sound_enhance_gauge_value_m1_txt);
        } else if (bandLevel == 0) {
            retString = res.getString(R.string.sound_enhance_gauge_value_pm0_txt);
        } else if (bandLevel == 1) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p1_txt);
        } else if (bandLevel == 2) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p2_txt);
        } else if (bandLevel == 3) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p3_txt);
        } else if (bandLevel == 4) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p4_txt);
        } else if (bandLevel == 5) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p5_txt);
        } else if (bandLevel == 6) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p6_txt);
        } else if (bandLevel == 7) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p7_txt);
        } else if (bandLevel == 8) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p8_txt);
        } else if (bandLevel == 9) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p9_txt);
        } else if (bandLevel == 10) {
            retString = res.getString(R.string.sound_enhance_gauge_value_p10_txt);
        } else {
            Log.w(LOG_TAG, "This band level haven't got any translation: " + bandLevel);
        }
        // Outside -10..10 there is no resource, so the level is shown as a signed number: 12
        // becomes "+12" and -12 becomes "-12". String.valueOf supplies the minus sign, so only
        // positives need the added "+".
        if (retString == null) {
            if (bandLevel > 0) {
                retString = "+" + String.valueOf(bandLevel);
            } else {
                retString = String.valueOf(bandLevel);
            }
        }
        return retString;
    }

    /** Localise scale number.
     *  @param context The context
     *  @param level The level of scale
     *  @return translated string*/
    public String getLocalisedScaleNum(final Context context, final int level) {
        String retString = null;
        Resources res = context.getResources();
        // Only -10, 0 and +10 have scale labels. Any other level is logged and shown as a signed
        // number, for example 5 becomes "+5".
        if (level == -10) {
            retString = res.getString(R.string.sound_enhance_guide_swell_m10_txt);
        } else if (level == 0) {
            retString = res.getString(R.string.sound_enhance_guide_swell_pm0_txt);
        } else if (level == 10) {
            retString = res.getString(R.string.sound_enhance_guide_swell_p10_txt);
        } else {
            Log.w(LOG_TAG, "This scale number haven't got any translation: " + level);
        }
        if (retString == null) {
            if (level > 0) {
                retString = "+" + String.valueOf(level);
            } else {
                retString = String.valueOf(level);
            }
        }
        return retString;
    }

    /** Localise center freq.
     *  @param context The context
     *  @param freq The value of freq
     *  @return translated string*/
    public String getLocalisedCenterFreq(final Context context, final double freq) {
        String retString = null;
        Resources res = context.getResources();
        // Exact double comparison. The caller must pass exactly these values (0.4, 1.0, 2.5, 6.3,
        // 16). A value reached by other arithmetic may miss its label and fall through to the
        // plain number.
        if (freq == 0.4) {
            retString = res.getString(R.string.sound_enhance_strings_guide_freq_0_4_txt);
        } else if (freq == 1.0) {
            retString = res.getString(R.string.sound_enhance_strings_guide_freq_1_0_txt);
        } else if (freq == 2.5) {
            retString = res.getString(R.string.sound_enhance_strings_guide_freq_2_5_txt);
        } else if (freq == 6.3) {
            retString = res.getString(R.string.sound_enhance_strings_guide_freq_6_3_txt);
        } else if (freq == 16) {
            retString = res.getString(R.string.sound_enhance_strings_guide_freq_16_txt);
        } else {
            Log.w(LOG_TAG, "This frequency haven't got any translation: " + freq);
        }
        if (retString == null) {
            // Fallback text is Java's double formatting, so for example 0.5 becomes "0.5" and 16
            // would read "16.0".
            retString = String.valueOf(freq);
        }
        return retString;
    }

    /** Localise center freq for speech.
     *  @param context The context
     *  @param freq The value of freq
     *  @return translated string*/
    public String getLocalisedCenterFreqForSpeech(final Context context, final double freq) {
        String retString = null;
        Resources res = context.getResources();
        if (freq == 0.4) {
            retString = res.getString(R.string.sound_enhance_strings_accessibility_freq_0_4_txt);
        } else if (freq == 1.0) {
            retString = res.getString(R.string.sound_enhance_strings_accessibility_freq_1_0_txt);
        } else if (freq == 2.5) {
            retString = res.getString(R.string.sound_enhance_strings_accessibility_freq_2_5_txt);
        } else if (freq == 6.3) {
            retString = res.getString(R.string.sound_enhance_strings_accessibility_freq_6_3_txt);
        } else if (freq == 16) {
            retString = res.getString(R.string.sound_enhance_strings_accessibility_freq_16_txt);
        } else {
            Log.w(LOG_TAG, "This frequency haven't got any translation: " + freq);
        }
        if (retString == null) {
            retString = String.valueOf(freq);
        }
        return retString;
    }

    /** Localise clear bass for speech gadget.
     *  @param context The context
     *  @return translated string*/
    public String getLocalisedClearBassForSpeech(final Context context) {
        Resources res = context.getResources();
        return res.getString(R.string.sound_enhance_strings_accessibility_clear_bass_txt);
    }

    /** Query equalizer presets, keeps localised preset names and their library preset ids
     * in UI list order.
     * @param context The context
     * @param presetNames supported preset names */
    public void queryAvailableEqualizerPresets(final Context context, final String[] presetNames) {
        if (presetNames == null) {
            return;
        }
        // Once the list is built, later calls are ignored even if they pass different names. A
        // null presetNames leaves the list unbuilt, so the getters below keep throwing
        // IllegalStateException.
        if (mEqualizerPresetNamesOfUiListOrder != null) {
            // Already have queried.
            return;
        }

        String[] presetList = null;
        int[] presetNumbers = null;
        int availableCount = 0;
        for (int i = 0; i < presetNames.length; i++) {
            // Array size is the number of library names plus the three fixed entries (Manual, User
            // 1, User 2), minus one slot when "ClearAudio Plus" is present, because that preset is
            // never listed. Example: {"Off", "Rock", "ClearAudio Plus", "Pop"} gives 4 + 3 - 1 = 6
            // slots: Off, Rock, Pop, Manual, User 1, User 2. Every element of presetNames must be
            // non-null, or equals() throws.
            if (presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_CLEAR_AUDIO_PLUS)) {
                // Do not present "ClearAudio Plus" in preset list.
                presetList = new String[presetNames.length + 3 - 1];
                presetNumbers = new int[presetNames.length + 3 - 1];
            }
        }
        if (presetList == null) {
            presetList = new String[presetNames.length + 3];
            presetNumbers = new int[presetNames.length + 3];
        }

        // Off is put first.
        for (int i = 0; i < presetNames.length; i++) {
            if (presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_OFF)) {
                presetList[availableCount] = getLocalisedEqualizerPresetName(
                        context,
                        presetNames[i]);
                // The stored number is the position in presetNames, so it is always zero or more.
                // In the example above the numbers become {0, 1, 3, -1, -2, -3}.
                presetNumbers[availableCount] = i;
                availableCount++;
                break;
            }
        }
        // Then all other presets except Off and ClearAudio.
        for (int i = 0; i < presetNames.length; i++) {
            if (!presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_OFF)
                    && !presetNames[i]
                            .equals(PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_CLEAR_AUDIO_PLUS)) {
                presetList[availableCount] = getLocalisedEqualizerPresetName(
                        context,
                        presetNames[i]);
                presetNumbers[availableCount] = i;
                availableCount++;
            }
        }
        // Manual and user1, user2 presets.
        presetList[availableCount] = getLocalisedEqualizerPresetName(
                context,
                PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_MANUAL);
        // The fixed entries use negative numbers so they can never clash with a library position.
        // This keeps the reverse lookup in getUiListIndexFromLibEqualizerPreset unambiguous.
        presetNumbers[availableCount] = PRESET_EQUALIZER_MANUAL;
        availableCount++;
        presetList[availableCount] = getLocalisedEqualizerPresetName(
                context,
                PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_USER1);
        presetNumbers[availableCount] = PRESET_EQUALIZER_USER1;
        availableCount++;
        presetList[availableCount] = getLocalisedEqualizerPresetName(
                context,
                PreAudioEffectUtilities.PRESET_NAME_EQUALIZER_USER2);
        presetNumbers[availableCount] = PRESET_EQUALIZER_USER2;
        // Both arrays are published together and stay index-aligned: slot k of the names and slot
        // k of the numbers describe the same UI row.
        mEqualizerPresetNamesOfUiListOrder = presetList;
        mLibEqualizerPresetOfUiListOrder = presetNumbers;
    }

    /** Get equalizer preset names as a copy, in UI list order.
     * queryAvailableEqualizerPresets() should be called once before, and with same presets as argument.
     * @return array of localised names, containing only supported ones */
    public String[] getEqualizerPresetNames() {
        if (mEqualizerPresetNamesOfUiListOrder == null) {
            throw new IllegalStateException("Did not set preset names.");
        }
        // A copy is returned so callers cannot change the cached list.
        return Arrays.copyOf(
                mEqualizerPresetNamesOfUiListOrder,
                mEqualizerPresetNamesOfUiListOrder.length);
    }

    /** Translate from UI list index to library preset number.
     * @return library preset corresponding to the UI list index */
    public int getLibEqualizerPresetFromUiListIndex(int uiListIndex) {
        if (mLibEqualizerPresetOfUiListOrder == null) {
            throw new IllegalStateException("Did not set preset names.");
        }
        // Valid indices run from 0 to list length - 1. With an Off preset, index 0 is always Off,
        // and the last three are always Manual, User 1 and User 2.
        if (uiListIndex < 0 || uiListIndex >= mLibEqualizerPresetOfUiListOrder.length
                ) {
            throw new IllegalArgumentException(
                    "Invalid argument " + uiListIndex + ".");
        }
        return mLibEqualizerPresetOfUiListOrder[uiListIndex];
    }

    /** Translate from library preset number to UI list index.
     * @return UI list index of the library preset number preset */
    public int getUiListIndexFromLibEqualizerPreset(int libPreset) {
        if (mLibEqualizerPresetOfUiListOrder == null) {
            throw new IllegalStateException("Did not set preset names.");
        }
        for (int i = 0; i < mLibEqualizerPresetOfUiListOrder.length; i++) {
            if (mLibEqualizerPresetOfUiListOrder[i] == libPreset) {
                return i;
            }
        }
        // The number must be one stored by the query, either a library position or one of the
        // three negative fixed values. Anything else throws rather than returning a default.
        throw new IllegalArgumentException("Invalid argument " + libPreset + ".");
    }

    /** Localise surround preset name.
     *  @param context The context
     *  @param presetName The name of preset
     *  @return translated string*/
    public String getLocalisedSurroundPresetName(final Context context, String presetName) {
        // Unknown names, including "Mode3", are returned unchanged after the warning, and null
        // becomes an empty string.
        if (presetName == null) {
            presetName = "";
        } else if (presetName.equals(PRESET_NAME_SURROUND_CLUB)) {
            presetName = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_club_txt);
        } else if (presetName.equals(PRESET_NAME_SURROUND_CONCERT_HALL)) {
            presetName = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_concert_hall_txt);
        } else if (presetName.equals(PRESET_NAME_SURROUND_OFF)) {
            presetName = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_off_txt);
        } else if (presetName.equals(PRESET_NAME_SURROUND_STUDIO)) {
            presetName = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_studio_txt);
        } else {
            Log.w(LOG_TAG, "This Surround preset name haven't got any translation: " + presetName);
        }
        return presetName;
    }

    /** Get Surround preset description according to preset names.
     * queryAvailableSurroundPresets() should be called once before, and with same presets as argument.
     * @param context Application context.
     * @param presetNames supported preset names
     * @return array of localised description, containing only supported ones.
     * Returns null when context has problem or presetNames is null. */
    public String[] getDescriptionsFromSurroundPresetNames(Context context, String[] presetNames) {
        if (context == null || presetNames == null) {
            return null;
        }

        // The result stays index-aligned with the input rather than filtered. Unknown names,
        // including "Mode3", get an empty description.
        String[] descriptions = new String[presetNames.length];
        for (int i = 0; i < presetNames.length; i++) {
            if (presetNames[i].equals(PRESET_NAME_SURROUND_CLUB)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_club_desc_txt);
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_CONCERT_HALL)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_concert_hall_desc_txt);
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_OFF)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_off_desc_txt);
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_STUDIO)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_studio_desc_txt);
            } else {
                descriptions[i] = "";
            }
        }
        return descriptions;
    }

    /** Get Surround preset icon id according to preset names.
     * queryAvailableSurroundPresets() should be called once before, and with same presets as argument.
     * @param context Application context.
     * @param presetNames present names
     * @return array of icon resource id, containing only supported ones.
     * Returns null when context has problem or presetNames is null.*/
    public Integer[] getImageIdsFromSurroundPresetNames(Context context, String[] presetNames) {
        if (context == null || presetNames == null) {
            return null;
        }

        // Index-aligned with the input. Unknown names get the pressed icon instead of being
        // dropped.
        Integer[] ids = new Integer[presetNames.length];
        for (int i = 0; i < presetNames.length; i++) {
            if (presetNames[i].equals(PRESET_NAME_SURROUND_CLUB)) {
                ids[i] = R.drawable.sound_enhance_surround_club_icn;
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_CONCERT_HALL)) {
                ids[i] = R.drawable.sound_enhance_surround_concert_hall_icn;
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_OFF)) {
                ids[i] = R.drawable.sound_enhance_surround_off_icn;
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_STUDIO)) {
                ids[i] = R.drawable.sound_enhance_surround_studio_icn;
            } else {
                ids[i] = R.drawable.sound_enhance_surround_pressed_icn;
            }
        }
        return ids;
    }

    /** Query Surround presets, keeps supported preset names and their library preset ids
     * in UI list order.
     * @param presetNames supported preset names */
    public void queryAvailableSurroundPresets(final String[] presetNames) {

        if (presetNames == null) {
            return;
        }
        // Like the equalizer list, this is built once per instance, and later calls are ignored.
        if (mSurroundPresetNamesOfUiListOrder != null) {
            // Already have queried.
            return;
        }

        int availableCount = 0;
        for (int i = 0; i < presetNames.length; i++) {
            // Only these four names are accepted. Any other name, including "Mode3", is left out
            // of the list.
            if (presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_CLUB)
                    || presetNames[i]
                            .equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_CONCERT_HALL)
                    || presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_OFF)
                    || presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_STUDIO)
                    ) {
                availableCount++;
            }
        }

        // The first pass only counts matches so both arrays can be sized exactly. Both passes must
        // use the same condition, or the second pass overruns or leaves null slots.
        String[] presetList = new String[availableCount];
        int[] presetNumbers = new int[availableCount];
        availableCount = 0;
        for (int i = 0; i < presetNames.length; i++) {
            if (presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_CLUB)
                    || presetNames[i]
                            .equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_CONCERT_HALL)
                    || presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_OFF)
                    || presetNames[i].equals(PreAudioEffectUtilities.PRESET_NAME_SURROUND_STUDIO)
                    ) {
                presetList[availableCount] = presetNames[i];
                // Numbers are positions in presetNames, so gaps appear where names were skipped.
                // Example: {"Off", "Mode1", "Mode3", "Mode2"} gives names {"Off", "Mode1",
                // "Mode2"} and numbers {0, 1, 3}.
                presetNumbers[availableCount] = i;
                availableCount++;
            }
        }
        mSurroundPresetNamesOfUiListOrder = presetList;
        mLibSurroundPresetOfUiListOrder = presetNumbers;
    }

    /** Get Surround preset names as a copy, in UI list order.
     * queryAvailableSurroundPresets() should be called once before, and with same presets as argument.
     * @return array of preset names, containing only supported ones */
    public String[] getSurroundPresetNames() {
        if (mSurroundPresetNamesOfUiListOrder == null) {
            throw new IllegalStateException("Did not set preset names.");
        }
        return Arrays.copyOf(
                mSurroundPresetNamesOfUiListOrder,
                mSurroundPresetNamesOfUiListOrder.length);
    }

    /** Translate from UI list index to library preset number.
     * @return library preset corresponding to the UI list index.
     * Precondition: queryAvailableSurroundPresets() must have been
     * called before with preset names as argument. */
    public int getLibSurroundPresetFromUiListIndex(int uiListIndex) {
        if (mLibSurroundPresetOfUiListOrder == null) {
            throw new IllegalStateException("Did not set preset names.");
        }
        if (uiListIndex < 0 || uiListIndex >= mLibSurroundPresetOfUiListOrder.length
                ) {
            throw new IllegalArgumentException(
                    "Invalid argument " + uiListIndex + ".");
        }
        return mLibSurroundPresetOfUiListOrder[uiListIndex];
    }

    /** Translate from library preset number to UI list index.
     * @return UI list index of the library preset number preset.
     * Precondition: queryAvailableSurroundPresets() must have been
     * called before with preset names as argument. */
    public int getUiListIndexFromLibSurroundPreset(int libPreset) {
        if (mLibSurroundPresetOfUiListOrder == null) {
            throw new IllegalStateException("Did not set preset names.");
        }
        for (int i = 0; i < mLibSurroundPresetOfUiListOrder.length; i++) {
            if (mLibSurroundPresetOfUiListOrder[i] == libPreset) {
                return i;
            }
        }
        // Numbers of skipped names have no row and throw here. In the example above, 2 ("Mode3")
        // is rejected.
        throw new IllegalArgumentException("Invalid argument " + libPreset + ".");
    }

    /** Get Surround preset names according to preset names.
     * queryAvailableSurroundPresets() should be called once before, and with same presets as argument.
     * @param context Application context.
     * @param presetNames supported preset names
     * @return array of localised names, containing only supported ones.
     * Returns null when context has problem or presetNames is null. */
    public String[] getLocalisedSurroundPresetNames(Context context, String[] presetNames) {
        if (context == null || presetNames == null) {
            return null;
        }

        // Index-aligned with the input. Unknown names become empty strings, while
        // getLocalisedSurroundPresetName returns the raw name for them.
        String[] descriptions = new String[presetNames.length];
        for (int i = 0; i < presetNames.length; i++) {
            if (presetNames[i].equals(PRESET_NAME_SURROUND_CLUB)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_club_txt);
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_CONCERT_HALL)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_concert_hall_txt);
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_OFF)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_off_txt);
            } else if (presetNames[i].equals(PRESET_NAME_SURROUND_STUDIO)) {
                descriptions[i] = context.getResources().getString(R.string.sound_enhance_strings_setting_surround_studio_txt);
            } else {
                descriptions[i] = "";
            }
        }
        return descriptions;
    }

    /** Resolve the system theme accent color, falling back to the default color. */
    public static int getAccentColor() {
        // Only system resources are searched, not this app's own resources.
        Resources res = Resources.getSystem();
        // ACCENT_COLOR has the form package/type/name, so a valid split has exactly three parts.
        // These are passed to getIdentifier as (name, type, package).
        String[] parts = ACCENT_COLOR.split("/");
        if (parts != null && parts.length == 3) {
            int accentColorId = res.getIdentifier(parts[2], parts[1], parts[0]);
            // getIdentifier returns 0 when the resource does not exist, in which case the
            // hard-coded default colour is used.
            if (accentColorId > 0) {
                return res.getColor(accentColorId);
            }
        }
        return Color.parseColor(DEFAULT_ACCENT_COLOR);
    }
}
