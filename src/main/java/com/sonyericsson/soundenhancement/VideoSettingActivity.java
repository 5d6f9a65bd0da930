/*
 * Shows a dialog-style settings screen that lets the calling app turn sound effects on or off for
 * its own package. The activity starts and binds the enhancement service, and builds the checkbox
 * list in onCreate. Once the service is connected and the activity is resumed,
 * continueInitialization creates the caller's setting, listens for loss of control and loads the
 * current values into the checkboxes. Surround, clear stereo and dynamic normalizer are read and
 * written through the service. XLOUD, CLEARPHASE and S-Force Surround are sent out as request
 * broadcasts and updated from status broadcasts.
 */
package com.sonyericsson.soundenhancement;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectManager;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;

public class VideoSettingActivity extends PreferenceActivity implements ServiceConnection {
    private static final String LOG_TAG = "SoundEnhancement";
    private static final String TEST_PACKAGE = "com.sonyericsson.soundenhancement.tests";

    private static final String INTENT_CLEARPHASE_STATUS = "com.sonymobile.audioeffect.intent.action.CLEARPHASE_STATUS";
    private static final String INTENT_EXTRA_CLEARPHASE_STATUS = "com.sonymobile.audioeffect.intent.extra.CLEARPHASE_STATUS";
    private static final String INTENT_XLOUD_STATUS = "com.sonymobile.audioeffect.intent.action.XLOUD_STATUS";
    private static final String INTENT_EXTRA_XLOUD_STATUS = "com.sonymobile.audioeffect.intent.extra.XLOUD_STATUS";
    private static final String INTENT_SFORCESURROUND_STATUS = "com.sonymobile.audioeffect.intent.action.SFORCESURROUND_STATUS";
    private static final String INTENT_EXTRA_SFORCESURROUND_STATUS = "com.sonymobile.audioeffect.intent.extra.SFORCESURROUND_STATUS";

    private static final String INTENT_CLEARPHASE_REQUEST = "com.sonymobile.audioeffect.intent.action.CLEARPHASE_REQUEST";
    private static final String INTENT_XLOUD_REQUEST = "com.sonymobile.audioeffect.intent.action.XLOUD_REQUEST";
    private static final String INTENT_SFORCESURROUND_REQUEST = "com.sonymobile.audioeffect.intent.action.SFORCESURROUND_REQUEST";

    private static final String KEY_SURROUND_ENABLED = "surround";
    private static final String KEY_CLEAR_STEREO_ENABLED = "clear_stereo";
    private static final String KEY_DYNAMIC_NORMALIZER_ENABLED = "dynamic_normalizer";

    private static final String KEY_CLEAR_PHASE_ENABLED = "clear_phase";
    private static final String KEY_XLOUD_ENABLED = "xloud";
    private static final String KEY_S_FORCE_SURROUND_ENABLED = "s_force_surround";

    private static final int DIALOG_ID_NO_CONTROL = 1;

    private CheckBoxPreference mSurroundEnabled;
    private CheckBoxPreference mClearStereoEnabled;
    private CheckBoxPreference mDynamicNormalizerEnabled;
    private CheckBoxPreference mClearPhaseEnabled;
    private CheckBoxPreference mXLoudEnabled;
    private CheckBoxPreference mSForceSurroundEnabled;

    private Button mOkButton;

    /**
     * Package whose settings are shown and changed; comes from getCallingPackage and is the key
     * for every service call.
     */
    private String mPackageName;
    /**
     * Content type passed to createSetting; defaults to music when the start intent carries none.
     */
    private int mContentType;
    /**
     * True only while a bindService call has succeeded, so onDestroy unbinds exactly once.
     */
    private boolean mServiceConnected;
    private PreAudioEffectService mService;
    /**
     * Set once createSetting and the listener have been installed for the current resume; cleared
     * in onPause so the next resume repeats the setup.
     */
    private boolean mInitialized;
    /**
     * Starts true so a service connection that arrives before the first onResume does not
     * initialize early; whichever of the two callbacks comes last does the setup.
     */
    private boolean mOnPaused = true;

    /*
     * Receive broadcasts about XLOUD, CLEARPHASE and SFORCESURROUND status changes
     * and update the state of the matching checkboxes
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status intent without the extra reads as 0, which unchecks the box. The null
            // checks cover devices where setListViewItems never created that checkbox.
            if (intent.getAction().equals(INTENT_XLOUD_STATUS)) {
                if (mXLoudEnabled != null) {
                    mXLoudEnabled.setChecked(intent.getIntExtra(INTENT_EXTRA_XLOUD_STATUS, 0) != 0);
                }
            } else if (intent.getAction().equals(INTENT_CLEARPHASE_STATUS)) {
                if (mClearPhaseEnabled != null) {
                    mClearPhaseEnabled.setChecked(intent.getIntExtra(INTENT_EXTRA_CLEARPHASE_STATUS, 0) != 0);
                }
            } else if (intent.getAction().equals(INTENT_SFORCESURROUND_STATUS)) {
                if (mSForceSurroundEnabled != null) {
                    mSForceSurroundEnabled.setChecked(intent.getIntExtra(INTENT_EXTRA_SFORCESURROUND_STATUS, 0) != 0);
                }
            }
        }
    };

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to the enhancement service's binder type. It hands out the service
        // object that all setting calls go through, and then setup runs if the activity is already
        // resumed.
        mService = ((SoundEnhancementService.SoundEnhancementServiceBinder) service).getPreAudioEffectService();
        continueInitialization();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the service reference is dropped. mServiceConnected stays true, so onDestroy still
        // unbinds; it then skips cancelControlStatusListener because mService is null.
        mService = null;
    }

    /**
     * Starting the service as well as binding to it lets it keep running after this activity
     * unbinds. The bind uses the application context, so the unbind in onDestroy must use it too.
     */
    private void startAndBindToService() {
        Intent serviceStartIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(this, SoundEnhancementService.class);
        serviceStartIntent.setComponent(componentName);
        if (startService(serviceStartIntent) == null) {
            Log.e(LOG_TAG, "Failed to connect to SoundEnhancementService!");
        }

        mServiceConnected = getApplicationContext().bindService(serviceStartIntent, this,
                BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A start intent that fails checkStartIntent ends the activity at once with
        // RESULT_CANCELED. In that case nothing is bound and no preferences are built.
        if (!checkStartIntent(intent)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // getCallingPackage is overridden below, so test and monkey runs get a package name
            // here as well.
            mPackageName = getCallingPackage();
            mContentType =
                    intent.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE,
                            AudioEffect.CONTENT_TYPE_MUSIC);
            mService = null;
            mInitialized = false;
            startAndBindToService();
            // Dims the windows behind this one, which fits the activity being shown as a small
            // panel over the caller.
            getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
            setContentView(R.layout.videosetting);
            setListViewItems();
            mOkButton = (Button) findViewById(R.id.sound_settings_confirm);
            // The confirm button only closes the screen. Each checkbox change has already been
            // applied or broadcast by the time it is tapped.
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Register for status broadcasts and initialize the setting object in the
     * service for the caller's package, if not already done.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_XLOUD_STATUS);
        filter.addAction(INTENT_CLEARPHASE_STATUS);
        filter.addAction(INTENT_SFORCESURROUND_STATUS);
        // Status broadcasts are received only while the activity is resumed; onPause unregisters
        // this receiver.
        registerReceiver(mReceiver, filter);
        mOnPaused = false;
        continueInitialization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOnPaused = true;
        // Clearing mInitialized forces the next onResume to rerun createSetting, re-attach the
        // control listener and reload the checkbox values.
        mInitialized = false;
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control listener is cancelled before unbinding, so the service does not call back
        // into a destroyed activity. An empty or null package is skipped because no listener was
        // set for it.
        if (mServiceConnected) {
            if (mService != null) {
                if (mPackageName != null && mPackageName.length() > 0) {
                    mService.cancelControlStatusListener(mPackageName);
                }
            }
            getApplicationContext().unbindService(this);
            mServiceConnected = false;
        }
    }

    /**
     * Runs from the preference listener before the checkbox stores its new value, so isChecked
     * still holds the old state. Returning false rejects the change and leaves the box as it was.
     * The three service-backed settings refuse the change while the service is not bound. The
     * three broadcast-backed settings always accept it, and their boxes may later be corrected by
     * a status broadcast.
     */
    public boolean onEffectChange(Preference preference, Object newValue) {
        if (preference == mXLoudEnabled && mXLoudEnabled != null) {
            boolean xloudEnabled = (Boolean) newValue;
            boolean xloudEnabledOld = mXLoudEnabled.isChecked();
            if (xloudEnabled != xloudEnabledOld) {
                sendXLoudSetting(xloudEnabled);
            }

        } else if (preference == mSurroundEnabled && mSurroundEnabled != null) {
            boolean surroundEnabled = (Boolean) newValue;
            boolean surroundEnabledOld = mSurroundEnabled.isChecked();
            if (surroundEnabled != surroundEnabledOld) {
                if (mService != null) {
                    changeSurroundSetting(surroundEnabled);
                } else {
                    return false;
                }
            }
        } else if (preference == mClearStereoEnabled && mClearStereoEnabled != null) {
            boolean clearStereoEnabled = (Boolean) newValue;
            boolean clearStereoEnabledOld = mClearStereoEnabled.isChecked();
            if (clearStereoEnabled != clearStereoEnabledOld) {
                if (mService != null) {
                    changeClearStereoSetting(clearStereoEnabled);
                } else {
                    return false;
                }
            }
        } else if (preference == mClearPhaseEnabled && mClearPhaseEnabled != null) {
            boolean clearPhaseEnabled = (Boolean) newValue;
            boolean clearPhaseEnabledOld = mClearPhaseEnabled.isChecked();
            if (clearPhaseEnabled != clearPhaseEnabledOld) {
                sendClearPhaseSetting(clearPhaseEnabled);
            }
        } else if (preference == mDynamicNormalizerEnabled && mDynamicNormalizerEnabled != null) {
            boolean dynamicNormalizerEnabled = (Boolean) newValue;
            boolean dynamicNormalizerEnabledOld = mDynamicNormalizerEnabled.isChecked();
            if (dynamicNormalizerEnabled != dynamicNormalizerEnabledOld) {
                if (mService != null) {
                    changeDynamicNormalizerSetting(dynamicNormalizerEnabled);
                } else {
                    return false;
                }
            }
        } else if (preference == mSForceSurroundEnabled && mSForceSurroundEnabled != null) {
            boolean sForceSurroundEnabled = (Boolean) newValue;
            boolean sForceSurroundEnabledOld = mSForceSurroundEnabled.isChecked();
            if (sForceSurroundEnabled != sForceSurroundEnabledOld) {
                sendSForceSurroundSetting(sForceSurroundEnabled);
            }
        }
        return true;
    }

    /**
     * Override to catch when the dialog closes and finish activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_ID_NO_CONTROL builds a dialog; any other id returns null.
        AlertDialog alert = null;
        switch (id) {
            case (DIALOG_ID_NO_CONTROL):
                alert = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(
                                R.string.sound_enhance_strings_error_not_available_by_prio_txt)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).create();
                break;

            default:
                break;
        }
        return alert;
    }

    private void continueInitialization() {
        // All three conditions must hold: the service is bound, setup has not run since the last
        // resume, and the activity is in the foreground.
        if (mService != null && !mInitialized && !mOnPaused) {
            mInitialized = true;
            mService.createSetting(mPackageName, mContentType);
            mService.setControlStatusListener(mPackageName,
                    new PreAudioEffectManager.OnControlStatusChangeListener() {
                        @Override
                        public void onControlStatusChange(boolean controlGranted) {
                            // When control is granted nothing happens. Losing control leads to
                            // showErrorNoControl, which either shows the dialog or finishes the
                            // activity.
                            if (!controlGranted) {
                                showErrorNoControl();
                            }
                        }
                    });
            showUI();
        }
    }

    /**
     * Initialize the UI with values from the current setting for the package
     * name.
     */
    protected void showUI() {
        // The surround checkbox shows on only for the preset named "Mode1". Any other non-"Off"
        // preset is switched to "Mode1" in the service. For example, with preset names
        // {"Off","Mode1","Mode2"} and current preset 2, "Mode2" matches neither name, so
        // convertPresetNumber returns 1. The service is then set to preset 1 and the box is
        // checked. If no "Mode1" preset exists, the box stays unchecked and the preset is left
        // alone.
        boolean on = false;
        if (mService != null) {
            int preset = mService.getCurrentSurroundPreset(mPackageName);
            String[] presetList = mService.getSurroundPresetNames();

            if (presetList != null) {
                if (presetList[preset].equals("Off")) {
                    on = false;
                } else if (presetList[preset].equals("Mode1")) {
                    on = true;
                } else {
                    int id = convertPresetNumber("Mode1");
                    if (id != -1) {
                        on = true;
                        mService.setSurroundPreset(mPackageName, id);
                    } else
                        on = false;
                }
            }
            // The checkbox fields are read without a null check. setListViewItems always creates
            // these three checkboxes in onCreate, and it runs before the service can connect.
            mSurroundEnabled.setChecked(on);
            mClearStereoEnabled.setChecked(mService.getCurrentClearStereo(mPackageName));
            mDynamicNormalizerEnabled.setChecked(mService.getCurrentDynamicNormalizer(mPackageName));
            // RESULT_OK is set only after the values have loaded from the service; until then the
            // result stays at the activity's default.
            setResult(RESULT_OK);
        }
    }

    /**
     * Have the user close the UI on NO_CONTROL error. If the activity is not
     * paused, show an alert dialog. If it is paused, just exit.
     */
    private void showErrorNoControl() {
        // RESULT_OK is reported even when control is lost, so the caller still receives an OK
        // result.
        setResult(RESULT_OK);
        // A dialog cannot be shown from the background, so a paused activity just finishes.
        if (!mOnPaused) {
            showDialog(DIALOG_ID_NO_CONTROL);
        } else {
            finish();
        }
    }

    /*
     * Send XLOUD enabled/disabled request to PAE client
     */
    private void sendXLoudSetting(boolean on) {
        Intent xloudRequest = new Intent(INTENT_XLOUD_REQUEST);
        // The flag travels as an int, 1 for on and 0 for off, under the same extra key that status
        // broadcasts use.
        xloudRequest.putExtra(INTENT_EXTRA_XLOUD_STATUS, on ? 1 : 0);
        sendBroadcast(xloudRequest);
    }

    /*
     * Send CLEARPHASE enabled/disabled request to PAE client
     */
    private void sendClearPhaseSetting(boolean on) {
        Intent clearphaseRequest = new Intent(INTENT_CLEARPHASE_REQUEST);
        clearphaseRequest.putExtra(INTENT_EXTRA_CLEARPHASE_STATUS, on ? 1 : 0);
        sendBroadcast(clearphaseRequest);
    }

    /*
     * Send SFORCESURROUND enabled/disabled request to PAE client
     */
    private void sendSForceSurroundSetting(boolean on) {
        Intent sforcesurroundRequest = new Intent(INTENT_SFORCESURROUND_REQUEST);
        sforcesurroundRequest.putExtra(INTENT_EXTRA_SFORCESURROUND_STATUS, on ? 1 : 0);
        sendBroadcast(sforcesurroundRequest);
    }

    /**
     * Two starts are accepted. One is the standard audio-effect control panel action, when a
     * calling package can be found. The other is ACTION_MAIN while the monkey test tool is
     * running. A null intent or a null action is rejected.
     */
    private boolean checkStartIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if ((action.equals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                        && getCallingPackage() != null)
                        || (action.equals(Intent.ACTION_MAIN) && ActivityManager.isUserAMonkey()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Return the package name of the caller sending ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL.
     * In case of testing, the package name in the intent is used.
     */
    @Override
    public String getCallingPackage() {
        Intent intent = getIntent();
        // Test-category intents must name this app's own package in the extra, otherwise null is
        // returned. For the control panel action, a null here makes checkStartIntent reject the
        // start.
        if (intent.hasCategory(Intent.CATEGORY_TEST)) {
            String pkg = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
            if (!pkg.equals(getPackageName())) {
                Log.e(LOG_TAG, "VideoSettingActivity.getCallingPackage(): Not authorized: " + pkg);
                return null;
            }
            return pkg;
        } else if (ActivityManager.isUserAMonkey()) {
            // Monkey runs have no real caller, so a fixed package name stands in for the settings
            // key.
            return "com.sonyericsson.music";
        } else if (TEST_PACKAGE.equals(intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME))) {
            return TEST_PACKAGE;
        }
        // Outside these cases the platform's value is used; it is non-null only when the activity
        // was started for a result.
        return super.getCallingPackage();
    }

    private void changeSurroundSetting(boolean bChecked) {
        int preset;
        // The checkbox maps to a named preset: checked means "Mode1" and unchecked means "Off".
        // The index is looked up by name each time because preset order comes from the service.
        if (bChecked)
            preset = convertPresetNumber("Mode1");
        else
            preset = convertPresetNumber("Off");
        mService.setSurroundPreset(mPackageName, preset);
        // Every change is saved to preferences right away, so closing the screen needs no extra
        // save step.
        mService.saveSettingsToPrefs(mPackageName);
    }

    private void changeClearStereoSetting(boolean bChecked) {
        mService.setClearStereo(mPackageName, bChecked);
        mService.saveSettingsToPrefs(mPackageName);
    }

    private void changeDynamicNormalizerSetting(boolean bChecked) {
        mService.setDynamicNormalizer(mPackageName, bChecked);
        mService.saveSettingsToPrefs(mPackageName);
    }

    /**
     * Look up the index of a surround preset by its name.
     * @param strPresetName : name of a preset
     * @return : index of the preset, or -1 if not found
     */
    private int convertPresetNumber(String strPresetName) {

        // Only an exact, case-sensitive match counts. A null list or a missing name gives -1.
        String[] presetList = mService.getSurroundPresetNames();
        if (presetList != null) {
            for (int i = 0; i < presetList.length; i++) {
                if (strPresetName.equals(presetList[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void setListViewItems() {

        // Preference order follows the calls below: the headphone category, then the speaker
        // category when present, then the common category.
        addPreferencesFromResource(R.xml.category_headphone);

        addPreferencesFromResource(R.xml.checkbox_surround);
        addPreferencesFromResource(R.xml.checkbox_clear_stereo);

        mSurroundEnabled = (CheckBoxPreference) findPreference(KEY_SURROUND_ENABLED);
        mSurroundEnabled.setOnPreferenceChangeListener(mPreferenceChangeListener);

        mClearStereoEnabled = (CheckBoxPreference) findPreference(KEY_CLEAR_STEREO_ENABLED);
        mClearStereoEnabled.setOnPreferenceChangeListener(mPreferenceChangeListener);

        IntentFilter filterXLoud = new IntentFilter(INTENT_XLOUD_STATUS);
        // Registering a null receiver does not subscribe to anything. It returns the last sticky
        // status broadcast for that action, or null when none has ever been sent. Here it is used
        // only to detect whether the effect exists on this device.
        Intent stateXLoud = getApplicationContext().registerReceiver(null, filterXLoud);

        IntentFilter filterClearPhase = new IntentFilter(INTENT_CLEARPHASE_STATUS);
        Intent stateClearPhase = getApplicationContext().registerReceiver(null, filterClearPhase);

        IntentFilter filterSForceSurround = new IntentFilter(INTENT_SFORCESURROUND_STATUS);
        Intent stateSForceSurround = getApplicationContext().registerReceiver(null, filterSForceSurround);

        // The speaker category header is added only if at least one of the three speaker effects
        // has reported a status.
        if (stateXLoud != null || stateClearPhase != null || stateSForceSurround != null) {
            addPreferencesFromResource(R.xml.category_speaker);
        }

        // A checkbox whose status broadcast is absent is never created, and its field stays null.
        // That is why the receiver and onEffectChange check these fields for null.
        if (stateClearPhase != null) {
            addPreferencesFromResource(R.xml.checkbox_clear_phase);

            // The sticky intent's value is not used to set this checkbox here; its state changes
            // only through later status broadcasts.
            mClearPhaseEnabled = (CheckBoxPreference) findPreference(KEY_CLEAR_PHASE_ENABLED);
            mClearPhaseEnabled.setOnPreferenceChangeListener(mPreferenceChangeListener);

        }

        if (stateXLoud != null) {
            addPreferencesFromResource(R.xml.checkbox_xloud);

            mXLoudEnabled = (CheckBoxPreference) findPreference(KEY_XLOUD_ENABLED);
            mXLoudEnabled.setOnPreferenceChangeListener(mPreferenceChangeListener);

        }
        if (stateSForceSurround != null) {
            addPreferencesFromResource(R.xml.checkbox_s_force_surround);

            mSForceSurroundEnabled = (CheckBoxPreference) findPreference(KEY_S_FORCE_SURROUND_ENABLED);
            mSForceSurroundEnabled.setOnPreferenceChangeListener(mPreferenceChangeListener);

        }

        // Dynamic normalizer is always added, so mDynamicNormalizerEnabled, like surround and
        // clear stereo, is never null after onCreate.
        addPreferencesFromResource(R.xml.category_common);

        addPreferencesFromResource(R.xml.checkbox_dynamic_normalizer);
        mDynamicNormalizerEnabled = (CheckBoxPreference) findPreference(KEY_DYNAMIC_NORMALIZER_ENABLED);
        mDynamicNormalizerEnabled.setOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    /**
     * One shared listener sends every checkbox change to onEffectChange, which tells the
     * checkboxes apart by comparing object identity.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            return onEffectChange(pref, newValue);
        }
    };

}
