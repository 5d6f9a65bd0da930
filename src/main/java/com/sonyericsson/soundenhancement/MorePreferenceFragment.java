/*
 * Shows per-app sound enhancement checkboxes and a surround preset entry for the package named in
 * the launching intent. onCreate checks the intent and starts and binds the enhancement service.
 * onCreateView builds the preference list, adding speaker effect checkboxes only when that
 * effect's status broadcast is present, and keeps the view hidden. Setup finishes in
 * continueInitialization, which runs once the service is bound and the fragment is resumed; it
 * then creates the package's settings, listens for loss of audio control and shows the UI. Clear
 * Stereo and Dynamic Normalizer are applied and saved through the service, while XLoud, Clear
 * Phase and S-Force Surround are toggled by broadcast requests and follow status broadcasts.
 */
package com.sonyericsson.soundenhancement;

import android.app.Activity;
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
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectManager;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectUtilities;

/**
 * Fragment that handles detailed audio enhancement settings
 */
public class MorePreferenceFragment extends PreferenceFragment implements ServiceConnection {

    private static final String LOG_TAG = "SoundEnhancement";

    /**
     * Passed to the activity's showDialog when control is lost, and matched in onCreateDialog to
     * build the alert.
     */
    private static final int DIALOG_ID_NO_CONTROL = 1;

    private PreAudioEffectService mService;
    private PreAudioEffectUtilities mUtils;
    private String mPackageName;
    /**
     * Content type from the launching intent; it defaults to music when the extra is absent and is
     * passed to createSetting.
     */
    private int mContentType;
    private View mContentView;
    /**
     * Set once continueInitialization has created settings and registered the control listener;
     * onPause clears it so the next resume does this again.
     */
    private boolean mInitialized;
    /**
     * Result of bindService; onDestroy unbinds only when it is true.
     */
    private boolean mServiceConnected;
    /**
     * Starts true so a service connection that arrives before onResume does not show the UI early;
     * it is true again between onPause and onResume.
     */
    private boolean mOnPaused = true;

    /**
     * These three stay null when the matching status broadcast was absent in onCreateView, so
     * every use checks for null first.
     */
    private CheckBoxPreference mXLoudEnabled;
    private CheckBoxPreference mClearPhaseEnabled;
    private CheckBoxPreference mSForceSurroundEnabled;
    private CheckBoxPreference mDynamicNormalizerEnabled;
    private CheckBoxPreference mClearStereoEnabled;

    private static final String KEY_XLOUD_ENABLED = "xloud";
    private static final String KEY_CLEAR_PHASE_ENABLED = "clear_phase";
    private static final String KEY_S_FORCE_SURROUND_ENABLED = "s_force_surround";
    private static final String KEY_DYNAMIC_NORMALIZER_ENABLED = "dynamic_normalizer";
    private static final String KEY_CLEAR_STEREO_ENABLED = "clear_stereo";

    //========================================================================
    // XLoud, Clear Phase and S-Force Surround status intents
    private static final String INTENT_XLOUD_STATUS = "com.sonymobile.audioeffect.intent.action.XLOUD_STATUS";
    private static final String INTENT_CLEARPHASE_STATUS = "com.sonymobile.audioeffect.intent.action.CLEARPHASE_STATUS";
    private static final String INTENT_SFORCESURROUND_STATUS = "com.sonymobile.audioeffect.intent.action.SFORCESURROUND_STATUS";

    // XLoud, Clear Phase and S-Force Surround request intents
    // used to enable XLoud, Clear Phase or S-Force Surround
    private static final String INTENT_XLOUD_REQUEST = "com.sonymobile.audioeffect.intent.action.XLOUD_REQUEST";
    private static final String INTENT_CLEARPHASE_REQUEST = "com.sonymobile.audioeffect.intent.action.CLEARPHASE_REQUEST";
    private static final String INTENT_SFORCESURROUND_REQUEST = "com.sonymobile.audioeffect.intent.action.SFORCESURROUND_REQUEST";

    // Extra to detect status of feature, both in intents
    // and to send 1/0 depending on if the feature is enabled or disabled
    private static final String INTENT_EXTRA_XLOUD_STATUS = "com.sonymobile.audioeffect.intent.extra.XLOUD_STATUS";
    private static final String INTENT_EXTRA_CLEARPHASE_STATUS = "com.sonymobile.audioeffect.intent.extra.CLEARPHASE_STATUS";
    private static final String INTENT_EXTRA_SFORCESURROUND_STATUS = "com.sonymobile.audioeffect.intent.extra.SFORCESURROUND_STATUS";
    //========================================================================

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // Assumes the bound service hands back a SoundEnhancementServiceBinder; any other binder
        // throws ClassCastException here.
        mService = ((SoundEnhancementService.SoundEnhancementServiceBinder)service)
                .getPreAudioEffectService();
        // Setup needs a non-empty preset list. With null or an empty array the user gets a toast
        // and the activity finishes.
        final String[] presetList = mService.getSurroundPresetNames();
        if (presetList != null && presetList.length > 0) {
            mUtils.queryAvailableSurroundPresets(presetList);
            // If this runs before onResume, mOnPaused is still true and nothing happens until
            // onResume calls continueInitialization again.
            continueInitialization();
        } else {
            Log.e(LOG_TAG, "MorePreferenceFragment.onServiceConnected(): invalid PresetList");
            showErrorNoResource();
        }

    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // With mService null, continueInitialization and showUI skip their work until a new
        // connection arrives.
        mService = null;
    }

    private void startAndBindToService() {
        // Targets the service by explicit component. The service is started as well as bound, so
        // it keeps running after this fragment unbinds.
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName service = new ComponentName(getActivity().getApplicationContext(),
                SoundEnhancementService.class);
        startIntent.setComponent(service);

        // A null result is only logged; binding is still tried below.
        if (getActivity().startService(startIntent) == null) {
            Log.e(LOG_TAG, "Failed to connect to SoundEnhancementService!");
        }

        // Binds through the application context, and onDestroy must unbind through the same
        // context.
        mServiceConnected = getActivity().getApplicationContext().bindService(startIntent,
                this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because onServiceConnected and showUI rely on it.
        mUtils = new PreAudioEffectUtilities();
        // Only an audio effect control panel request that carries a package name may open this
        // screen; any other intent closes the activity.
        if (!checkStartAble(getActivity().getIntent())) {
            getActivity().finish();
        } else {
            mPackageName = getActivity().getIntent().getStringExtra(
                    AudioEffect.EXTRA_PACKAGE_NAME);
            mContentType = getActivity().getIntent().getIntExtra(
                    AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);

            mService = null;
            mInitialized = false;
            startAndBindToService();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        mContentView = super.onCreateView(inflater, container, savedInstanceState);
        // The order of these calls sets the on-screen order: headphone category, surround entry,
        // Clear Stereo, then the optional speaker section, then the common category with Dynamic
        // Normalizer.
        addPreferencesFromResource(R.xml.category_headphone);
        addPreferencesFromResource(R.xml.screen_surround_settings);

        addPreferencesFromResource(R.xml.checkbox_clear_stereo);
        mClearStereoEnabled = (CheckBoxPreference)findPreference(KEY_CLEAR_STEREO_ENABLED);
        mClearStereoEnabled.setOnPreferenceChangeListener(mCheckBoxPreferenceChangeListener);

        // Check if there exist any XLoud, Clear Phase or S-force Surround enhancements
        IntentFilter xloudFilter = new IntentFilter(INTENT_XLOUD_STATUS);
        // Registering a null receiver returns the current sticky broadcast for the action, or null
        // if none was sent, so a null result hides that effect.
        Intent xloudStatus =
                getActivity().getApplicationContext().registerReceiver(null ,xloudFilter);

        IntentFilter clearPhaseFilter = new IntentFilter(INTENT_CLEARPHASE_STATUS);
        Intent clearPhaseStatus =
                getActivity().getApplicationContext().registerReceiver(null ,clearPhaseFilter);

        IntentFilter sForceSurroundFilter = new IntentFilter(INTENT_SFORCESURROUND_STATUS);
        Intent sForceSurroundStatus =
                getActivity().getApplicationContext().registerReceiver(null ,sForceSurroundFilter);

        // The speaker category header appears only when at least one of the three effects reported
        // a status.
        if (xloudStatus != null || clearPhaseStatus != null || sForceSurroundStatus != null) {
            addPreferencesFromResource(R.xml.category_speaker);
        }

        if (clearPhaseStatus != null) {
            addPreferencesFromResource(R.xml.checkbox_clear_phase);
            mClearPhaseEnabled = (CheckBoxPreference)findPreference(KEY_CLEAR_PHASE_ENABLED);
            mClearPhaseEnabled.setOnPreferenceChangeListener(mCheckBoxPreferenceChangeListener);
        }
        if (xloudStatus != null) {
            addPreferencesFromResource(R.xml.checkbox_xloud);
            mXLoudEnabled = (CheckBoxPreference)findPreference(KEY_XLOUD_ENABLED);
            mXLoudEnabled.setOnPreferenceChangeListener(mCheckBoxPreferenceChangeListener);
        }
        if (sForceSurroundStatus != null) {
            addPreferencesFromResource(R.xml.checkbox_s_force_surround);
            mSForceSurroundEnabled = (CheckBoxPreference)findPreference(KEY_S_FORCE_SURROUND_ENABLED);
            mSForceSurroundEnabled.setOnPreferenceChangeListener(mCheckBoxPreferenceChangeListener);
        }

        addPreferencesFromResource(R.xml.category_common);

        addPreferencesFromResource(R.xml.checkbox_dynamic_normalizer);
        mDynamicNormalizerEnabled = (CheckBoxPreference)findPreference(KEY_DYNAMIC_NORMALIZER_ENABLED);
        mDynamicNormalizerEnabled.setOnPreferenceChangeListener(mCheckBoxPreferenceChangeListener);

        // The surround entry opens SurroundSelectorActivity with a copy of the launching intent,
        // so the package name and content type extras go with it.
        PreferenceScreen surroundPreference =
                (PreferenceScreen)findPreference("surround_settings");
        Intent intent = getActivity().getIntent();
        Intent surroundIntent = new Intent(intent);
        surroundIntent.setClass(getActivity(), SurroundSelectorActivity.class);
        surroundPreference.setIntent(surroundIntent);

        // Kept hidden until showUI has filled in values from the service.
        mContentView.setVisibility(View.INVISIBLE);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register for receiving broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_XLOUD_STATUS);
        filter.addAction(INTENT_CLEARPHASE_STATUS);
        filter.addAction(INTENT_SFORCESURROUND_STATUS);
        // Registered on the activity while resumed only. Any sticky status broadcasts are
        // delivered at once on registration, which sets the speaker checkboxes to their current
        // state.
        getActivity().registerReceiver(mReceiver, filter);

        mOnPaused = false;
        // Whichever of onResume and onServiceConnected comes last completes the setup.
        continueInitialization();
    }

    @Override
    public void onPause() {
        super.onPause();
        mOnPaused = true;
        // Forces createSetting and the control listener to be set up again on the next resume.
        mInitialized = false;

        // Unregister from receiving broadcasts
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cancelled only when the service is present and the package name is
        // non-empty, matching what continueInitialization registered.
        if (mServiceConnected) {
            if (mService != null && mPackageName != null && mPackageName.length() > 0) {
                mService.cancelControlStatusListener(mPackageName);
            }
            getActivity().getApplicationContext().unbindService(this);
            mServiceConnected = false;
        }
    }

    /**
     * Method is executed when a checkbox preference gets changed.
     *
     * @param preference the preference that was changed
     * @param newValue the new value of the preference
     * @return true if new value should be set to the preference
     */
    public boolean onPreferenceSwitchChange(final Preference preference,
            final Object newValue) {

        // The old value comes from the checkbox before the framework applies the change. For
        // example, going from unchecked to checked sends the request with extra 1, and going back
        // sends 0.
        if (preference == mXLoudEnabled && mXLoudEnabled != null) {
            boolean xloudEnabled = (Boolean)newValue;
            boolean xloudEnabledOld = mXLoudEnabled.isChecked();
            // Broadcast XLoud request if checkbox new value
            // is different to previous value
            if (xloudEnabled != xloudEnabledOld) {
                Intent intent = new Intent(INTENT_XLOUD_REQUEST);
                intent.putExtra(INTENT_EXTRA_XLOUD_STATUS, xloudEnabled ? 1 : 0);
                getActivity().sendBroadcast(intent);
            }
        }

        // Like XLoud, the checkbox itself is only updated by the framework here; the later status
        // broadcast confirms the state.
        if (preference == mClearPhaseEnabled && mClearPhaseEnabled != null) {
            boolean clearPhaseEnabled = (Boolean)newValue;
            boolean clearPhaseEnabledOld = mClearPhaseEnabled.isChecked();
            // Broadcast Clear Phase request if checkbox new value
            // is different to previous value
            if (clearPhaseEnabled != clearPhaseEnabledOld) {
                Intent intent = new Intent(INTENT_CLEARPHASE_REQUEST);
                intent.putExtra(INTENT_EXTRA_CLEARPHASE_STATUS, clearPhaseEnabled ? 1 : 0);
                getActivity().sendBroadcast(intent);
            }
        }

        if (preference == mClearStereoEnabled
                && mClearStereoEnabled != null) {
            // Unlike the speaker effects, Clear Stereo is applied directly through the service for
            // this package and then saved to preferences.
            boolean clearStereoEnabled = (Boolean)newValue;
            boolean clearStereoEnabledOld = mClearStereoEnabled.isChecked();
            // Apply and save Clear Stereo setting if checkbox new value
            // is different to previous value
            if (clearStereoEnabled != clearStereoEnabledOld) {
                mService.setClearStereo(mPackageName, clearStereoEnabled);
                mService.saveSettingsToPrefs(mPackageName);
                mClearStereoEnabled.setChecked(clearStereoEnabled);
            }
        }

        if (preference == mDynamicNormalizerEnabled
                && mDynamicNormalizerEnabled != null) {
            boolean dynamicNormalizerEnabled = (Boolean)newValue;
            boolean dynamicNormalizerEnabledOld = mDynamicNormalizerEnabled.isChecked();
            // Apply and save Dynamic Normalizer setting if checkbox new value
            // is different to previous value
            if (dynamicNormalizerEnabled != dynamicNormalizerEnabledOld) {
                // Same pattern as Clear Stereo: apply for the package, save, and mirror the value
                // on the checkbox.
                mService.setDynamicNormalizer(mPackageName, dynamicNormalizerEnabled);
                mService.saveSettingsToPrefs(mPackageName);
                mDynamicNormalizerEnabled.setChecked(dynamicNormalizerEnabled);
            }
        }

        if (preference == mSForceSurroundEnabled && mSForceSurroundEnabled != null) {
            boolean sForceSurroundEnabled = (Boolean)newValue;
            boolean sForceSurroundEnabledOld = mSForceSurroundEnabled.isChecked();
            // Broadcast S-Force Surround request if checkbox new value
            // is different to previous value
            if (sForceSurroundEnabled != sForceSurroundEnabledOld) {
                Intent intent = new Intent(INTENT_SFORCESURROUND_REQUEST);
                intent.putExtra(INTENT_EXTRA_SFORCESURROUND_STATUS, sForceSurroundEnabled ? 1 : 0);
                getActivity().sendBroadcast(intent);
            }
        }

        // Always accepts the change, so the framework also stores the new value on the preference.
        return true;
    }

    /**
     * Only DIALOG_ID_NO_CONTROL builds a dialog; any other id returns null. The dialog cannot be
     * cancelled, so the only exit is OK, which dismisses it and closes the activity.
     */
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_ID_NO_CONTROL:
                builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(R.string.sound_enhance_strings_error_not_available_by_prio_txt)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int which) {
                            dialog.dismiss();
                            getMoreActivity().finish();
                        }
                    })
                    .setCancelable(false);
                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * If incoming intent is requesting the control panel for an audio session,
     * check if we really can do it.
     *
     * @param intent the intent to check
     * @return true if we can start up
     */
    private boolean checkStartAble(final Intent intent) {
        // True only when the action is ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL and the package
        // name extra is non-empty; for example, a matching action with an empty package name
        // returns false.
        boolean startable = false;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null
                    && action.equals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)) {
                String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
                if (packageName != null && packageName.length() > 0) {
                    startable = true;
                }
            }
        }
        return startable;
    }

    private void continueInitialization() {
        // Needs a connected service, no earlier setup in this resume cycle and a resumed fragment;
        // otherwise it returns without doing anything.
        if (mService != null && !mInitialized) {
            if (!mOnPaused) {
                mInitialized = true;
                mService.createSetting(mPackageName, mContentType);
                // The listener only reacts to loss of control; a grant needs no action because the
                // UI is already shown.
                mService.setControlStatusListener(mPackageName,
                        new PreAudioEffectManager.OnControlStatusChangeListener() {
                            @Override
                            public void onControlStatusChange(
                                    final boolean controlGranted) {
                                if (!controlGranted) {
                                    showErrorNoControl();
                                }
                            }
                        });
                showUI();
            }
        }
    }

    /**
     * Broadcast receiver responsible for receiving XLoud, Clear Phase and
     * S-Force Surround status intents and changing state of the
     * corresponding checkbox.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action is checked on its own. A missing extra defaults to 0 and unchecks the
            // box.
            if (intent.getAction().equals(INTENT_XLOUD_STATUS)) {
                if(null != mXLoudEnabled) {
                    mXLoudEnabled.setChecked(intent.getIntExtra(INTENT_EXTRA_XLOUD_STATUS, 0) != 0);
                }
            }

            if (intent.getAction().equals(INTENT_CLEARPHASE_STATUS)) {
                if (null != mClearPhaseEnabled) {
                    mClearPhaseEnabled.setChecked(intent.getIntExtra(INTENT_EXTRA_CLEARPHASE_STATUS, 0) != 0);
                }
            }

            if (intent.getAction().equals(INTENT_SFORCESURROUND_STATUS)) {
                if (null != mSForceSurroundEnabled) {
                    mSForceSurroundEnabled.setChecked(intent.getIntExtra(INTENT_EXTRA_SFORCESURROUND_STATUS, 0) != 0);
                }
            }
        }
    };

    /**
     * Reads the package's current surround preset, Clear Stereo and Dynamic Normalizer values from
     * the service and reveals the hidden view.
     */
    protected void showUI() {
        if (mService != null) {
            mContentView.setVisibility(View.VISIBLE);
            int preset = mService.getCurrentSurroundPreset(mPackageName);

            PreferenceScreen surroundPreference =
                    (PreferenceScreen)findPreference("surround_settings");
            // The library preset number is mapped to an index in the UI name list, and that name
            // is then localised for the summary.
            int listIndex = mUtils.getUiListIndexFromLibSurroundPreset(preset);
            String[] presetList = mUtils.getSurroundPresetNames();
            surroundPreference.setSummary(
                    mUtils.getLocalisedSurroundPresetName(getActivity(), presetList[listIndex]));

            mClearStereoEnabled.setChecked(
                    mService.getCurrentClearStereo(mPackageName));

            mDynamicNormalizerEnabled.setChecked(
                    mService.getCurrentDynamicNormalizer(mPackageName));
        }
    }

    /**
     * Used when the service has no surround presets; the screen cannot work without them.
     */
    private void showErrorNoResource() {
        Toast.makeText(getActivity(),
                R.string.sound_enhance_strings_error_not_available_txt,
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    private void showErrorNoControl() {
        // The dialog is shown only while resumed; when paused, the activity is closed straight
        // away.
        if (!mOnPaused) {
            getActivity().showDialog(DIALOG_ID_NO_CONTROL);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Lets the anonymous dialog click listener reach the activity.
     */
    private Activity getMoreActivity(){
        return getActivity();
    }

    /**
     * One listener serves all five checkboxes and sends every change to onPreferenceSwitchChange,
     * which tells them apart by identity.
     */
    private Preference.OnPreferenceChangeListener mCheckBoxPreferenceChangeListener =
            new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return onPreferenceSwitchChange(preference, newValue);
        }
    };

}
