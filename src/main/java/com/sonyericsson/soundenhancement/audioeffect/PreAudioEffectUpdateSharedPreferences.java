/*
 * Migrates sound-effect settings from the version 1 layout, which is two shared-preference files
 * (equalizer and surround) holding indexed entries matched by package name, into one version 2
 * preference file per package. updateSharedPreferences treats the data as version 1 when either
 * old XML file is in the app's shared_prefs directory. It then copies each equalizer entry, with
 * its matching surround preset and band levels, into "<package>-SE-SETTINGS", and afterwards
 * deletes both old files. Callers read the outcome through getUpgraded, which clears its flag on
 * read, and getUpgradedPackageNameList, which lists the packages written by the last upgrade.
 */
package com.sonyericsson.soundenhancement.audioeffect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Update Version 1 of shared preferences to Version 2.
 *
 */
public class PreAudioEffectUpdateSharedPreferences {
    private static final String LOG_TAG = "SoundEnhancement";

    private static final String XML_EXTENSION = ".xml";
    /**
     * Appended to a package name to form the version 2 file name, so "music.app" is stored in
     * "music.app-SE-SETTINGS".
     */
    private static final String PREFERENCE_SUFFIX = "-SE-SETTINGS";
    private static final String SHARED_PREFS_FOLDER_PATH = "shared_prefs";

    private static final String EQUALIZER_SETTINGS_PREFS_VERSION1 = "EQUALIZER_SETTINGS_PREFS";
    private static final String SURROUND_SETTINGS_PREFS_VERSION1 = "SURROUND_SETTINGS_PREFS";

    /**
     * Version 1 keys carry an entry index, so PACKAGE_NAME for entry 0 is read as "PACKAGE_NAME0";
     * the same names are written to version 2 files without an index.
     */
    private static final String PREFS_COUNT = "PREFS_COUNT";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String CONTENT_TYPE = "CONTENT_TYPE";
    private static final String PRESET = "PRESET";
    private static final String EQUALIZER_PRESET = "EQUALIZER_PRESET";
    private static final String SURROUND_PRESET = "SURROUND_PRESET";
    private static final String BAND = "BAND";

    private static final int CLEARBASS_NUMBEROFSEEKBAR = 1;
    /**
     * Together with the clear bass count this sizes the band array at 5 + 1 = 6 levels per entry.
     */
    private static final int EQUALIZER_NUMBEROFBANDS = 5;

    static final int SE_SHARED_PREFERENCES_VERSION_1 = 1;
    static final int SE_SHARED_PREFERENCES_VERSION_2 = 2;

    // for synchronization
    private static final Object LOCK = new Object();

    /**
     * Set only when a migration actually ran, and reset by getUpgraded, so each upgrade is
     * reported once.
     */
    private boolean mUpgraded = false;
    /**
     * Stays null until the first migration; each later migration clears and refills it.
     */
    private ArrayList<String> mUpgradedPackageNameList = null;

    /**
     * Update version 1 of shared preferences to version 2.
     * @param context context of application
     */
    public void updateSharedPreferences(Context context) {
        // If the package lookup fails, the version check reports version 2 and nothing is
        // migrated.
        if (getVersionOfSharedPreferences(context) == SE_SHARED_PREFERENCES_VERSION_1) {
            upgradePreferenceToVersion2(context);
            mUpgraded = true;
        }
    }

    /**
     * Check version 1 of shared preferences upgraded to 2.
     * @return true: upgraded, false: not upgraded
     */
    public boolean getUpgraded() {
        // Read-and-clear: a second call after an upgrade returns false.
        boolean ret = mUpgraded;
        mUpgraded = false;

        return ret;
    }

    /**
     * Return the array of upgraded package name list.
     * If no upgrade has been done, return null.
     * @return upgraded package list
     */
    public String[] getUpgradedPackageNameList() {
        String[] list = null;

        // Null means no migration ran on this instance; a migration with zero entries yields an
        // empty array instead.
        if (mUpgradedPackageNameList != null) {
            int count = mUpgradedPackageNameList.size();
            list = new String[count];
            for (int i = 0; i < count; i++) {
                list[i] = mUpgradedPackageNameList.get(i);
            }
        }

        return list;
    }

    private int getVersionOfSharedPreferences(Context context) {
        int version = SE_SHARED_PREFERENCES_VERSION_2;

        ApplicationInfo info = null;
        try {
            // On NameNotFoundException info stays null, which the check below treats as version 2.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if ((info != null) && isVersion1PreferenceExists(info)) {
            version = SE_SHARED_PREFERENCES_VERSION_1;
        }

        return version;
    }

    private boolean isVersion1PreferenceExists(ApplicationInfo info) {

        // file name for version 1 == file name for equalizer + file name for surround.
        String[] prefsFileName = {EQUALIZER_SETTINGS_PREFS_VERSION1 + XML_EXTENSION,
          SURROUND_SETTINGS_PREFS_VERSION1 + XML_EXTENSION};
        // For example dataDir "/data/x" gives "/data/x/shared_prefs/".
        String dataPath = info.dataDir + File.separator + SHARED_PREFS_FOLDER_PATH + File.separator;

        File folder = new File(dataPath);
        if (folder.exists() && folder.isDirectory()) {
            String[] fileList = folder.list();
            // File.list returns null when the directory cannot be read, which is handled the same
            // as an empty folder.
            if ((fileList != null) && (fileList.length > 0)) {
                for (int i = 0; i < fileList.length; i++) {
                    for (int j = 0; j < prefsFileName.length; j++) {
                        // Either old file alone is enough to trigger migration.
                        if (prefsFileName[j].equals(fileList[i])) {
                            return true;
                        }
                    }
                }
            }
        }
        // file for equalizer and surround is not exist.
        return false;
    }

    private void upgradePreferenceToVersion2(Context context) {

        SharedPreferences equalizerPrefs = context.getSharedPreferences(
            EQUALIZER_SETTINGS_PREFS_VERSION1, Context.MODE_PRIVATE);
        SharedPreferences surroundPrefs = context.getSharedPreferences(
            SURROUND_SETTINGS_PREFS_VERSION1, Context.MODE_PRIVATE);
        // A missing count reads as 0, so the loop below is skipped but the old files are still
        // deleted.
        int equalizerCount = equalizerPrefs.getInt(PREFS_COUNT, 0);
        int surroundCount = surroundPrefs.getInt(PREFS_COUNT, 0);

        // handle off case
        int offPresetNo = -1;
        // Built only to get the preset name arrays that map "Off" and "Mode1" to preset indexes.
        PreAudioEffectManager preAudioEffect = new PreAudioEffectManager(-1);
        String[] equalizerPresets = preAudioEffect.getEqualizerPresets();
        String[] surroundPresets = preAudioEffect.getSurroundPresetNames();

        int contentType;
        int equalizerPreset;
        int surroundPreset;

        // Reused across calls, so the list reflects only the latest migration.
        if (mUpgradedPackageNameList == null) {
            mUpgradedPackageNameList = new ArrayList<String>();
        } else {
            mUpgradedPackageNameList.clear();
        }

        synchronized (LOCK) {
            for (int i = 0; i < equalizerCount; i++) {
                String packageName = equalizerPrefs.getString(PACKAGE_NAME + i, "");
                contentType = equalizerPrefs.getInt(CONTENT_TYPE + i, 0);
                // The default PRESET_EQUALIZER_INVALID marks an entry with no stored equalizer
                // preset. Real stored values are kept as they are.
                equalizerPreset = equalizerPrefs.getInt(PRESET + i,
                        PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID);
                // Starts at -1, the same value as the surround default, so a missing surround
                // entry and a stored -1 are handled alike below.
                surroundPreset = offPresetNo;
                int[] bandLevels = new int[EQUALIZER_NUMBEROFBANDS + CLEARBASS_NUMBEROFSEEKBAR];
                // Linear search over all surround entries; if two share the package name, the
                // later index wins, and with no match the preset stays -1.
                for (int j = 0; j < surroundCount; j++) {
                    if (packageName.equals(surroundPrefs.getString(PACKAGE_NAME + j, ""))) {
                        surroundPreset = surroundPrefs.getInt(PRESET + j, -1);
                    }
                }
                // equalizer preset was not stored in version 1
                if (equalizerPreset == PreAudioEffectUtilities.PRESET_EQUALIZER_INVALID) {
                    // Falls back to index 0 when "Off" is not in the list; for presets {"Normal",
                    // "Off"} the result is 1.
                    equalizerPreset = 0;
                    if (equalizerPresets != null) {
                        for (int presetsNo = 0; presetsNo < equalizerPresets.length; presetsNo++) {
                            if (equalizerPresets[presetsNo].equals("Off")) {
                                equalizerPreset = presetsNo;
                            }
                        }
                    }
                }
                // A stored surround value of -1 is treated the same as a missing one.
                if (surroundPreset == offPresetNo) {
                    surroundPreset = 0;
                    String defaultPresetName = "Off";
                    // Movie content defaults to "Mode1" and everything else to "Off"; with presets
                    // {"Off", "Mode1"} a movie gets 1 and music gets 0.
                    if (contentType == AudioEffect.CONTENT_TYPE_MOVIE) {
                        defaultPresetName = "Mode1";
                    }
                    if (surroundPresets != null) {
                        for (int presetsNo = 0; presetsNo < surroundPresets.length; presetsNo++) {
                            if (surroundPresets[presetsNo].equals(defaultPresetName)) {
                                surroundPreset = presetsNo;
                            }
                        }
                    }
                }
                for (int band = 0; band < bandLevels.length; band++) {
                    // Version 1 band keys are "BAND<entry>_<band>", so entry 2, band 3 is
                    // "BAND2_3"; an absent level is written as Integer.MAX_VALUE.
                    bandLevels[band] = equalizerPrefs.getInt(BAND + i + "_" + band, Integer.MAX_VALUE);
                }

                // write shared preferences
                SharedPreferences prefVersion2 = context.getSharedPreferences(
                    packageName.concat(PREFERENCE_SUFFIX),
                    Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefVersion2.edit();
                // Clearing first means keys left in an existing version 2 file for this package do
                // not survive the rewrite.
                editor.clear();
                editor.putInt(CONTENT_TYPE, contentType);
                editor.putInt(EQUALIZER_PRESET, equalizerPreset);
                editor.putInt(SURROUND_PRESET, surroundPreset);

                for (int band = 0; band < bandLevels.length; band++) {
                    editor.putInt(BAND + "_" + band, bandLevels[band]);
                }
                // apply commits to memory at once and writes to disk in the background, so reads
                // later in this process already see the new values.
                editor.apply();
                // If version 1 holds the same package twice, it is listed twice and the later
                // entry's values are the ones left in the file.
                mUpgradedPackageNameList.add(packageName);
            }

            // Runs inside the lock after every entry is written, so the old files are removed only
            // after every entry has been copied.
            deleteVersion1Preference(context);
        }
    }

    private void deleteVersion1Preference(Context context) {

        ApplicationInfo info = null;
        try {
            // Repeats the lookup from the version check; on failure only an error is logged and
            // the old files stay on disk.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null) {
            Log.e(LOG_TAG, "deleteVersion1Preference() --- info == null");
        } else {
            // file name for version 1 = file name for equalizer + file name for surround.
            String[] prefsFileName = {EQUALIZER_SETTINGS_PREFS_VERSION1 + XML_EXTENSION,
              SURROUND_SETTINGS_PREFS_VERSION1 + XML_EXTENSION};
            String dataPath = info.dataDir + File.separator + SHARED_PREFS_FOLDER_PATH
                    + File.separator;
            File file;

            for (int i = 0; i < prefsFileName.length; i++) {
                file = new File(dataPath + prefsFileName[i]);
                // A file that could not be deleted stays on disk, so the next version check finds
                // it again and the migration runs again.
                if (file.exists()) {
                    if (!file.delete()) {
                        Log.w(LOG_TAG, "unable delete '" + prefsFileName[i] + "'.");
                    }
                }
            }
        }
    }
}
