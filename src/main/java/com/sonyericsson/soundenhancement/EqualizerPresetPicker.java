package com.sonyericsson.soundenhancement;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectManager;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectUtilities;

/**
 * Equalizer Preset Picker
 *
 * Lets the user pick an equalizer preset for the package named in the
 * starting intent. It binds to the sound enhancement service.
 */
public class EqualizerPresetPicker extends ListActivity implements ServiceConnection {
    private final static String LOG_TAG = "SoundEnhancement";

    private boolean mServiceConnected;
    private boolean mInitialized;
    /**
     * This starts true, so a service connection that arrives before onResume does not build the UI
     * yet.
     */
    private boolean mOnPaused = true;
    private PreAudioEffectService mService;
    private PreAudioEffectUtilities mUtils;
    private String mPackageName;
    private int mContentType;
    private Button mOkButton;
    private Button mCancelButton;

    /**
     * Both stay -1 until showUI reads the service's current preset. mPreviousPreset is the value
     * restored on cancel or pause.
     */
    int mCurrentPreset = -1;
    int mPreviousPreset = -1;

    private static final int DIALOG_ID_NO_CONTROL = 1;

    /**
     * Called once the service has been connected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be the SoundEnhancementService one bound in startAndBindToService.
        mService = ((SoundEnhancementService.SoundEnhancementServiceBinder)service).
                getPreAudioEffectService();
        String[] presetList = mService.getEqualizerPresets();
        if (presetList != null && presetList.length > 0) {
            // Presets are registered with mUtils first, because showUI and list clicks map between
            // list positions and preset numbers through it.
            mUtils.queryAvailableEqualizerPresets(this, presetList);
            continueInitialization();
        } else {
            Log.e(LOG_TAG, "EqualizerPresetPicker.onServiceConnected(): invalid PresetList");
            showErrorNoResource();
        }
    }

    /**
     * Called once the service has been disconnected.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * In order to get access to the service, this method starts and binds
     * to the service.
     */
    private void startAndBindToService() {
        Intent serviceStartIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(this,
                SoundEnhancementService.class);
        serviceStartIntent.setComponent(componentName);
        // The service is started as well as bound, so unbinding in onDestroy does not by itself
        // stop it.
        startService(serviceStartIntent);
        // Records whether binding succeeded. onDestroy unbinds only in that case.
        mServiceConnected = bindService(
                serviceStartIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called when the activity is created.
     *
     * We need to verify the data that are in the intent that started this
     * activity.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();

        mUtils = new PreAudioEffectUtilities();

        // Verify that all the required data is available.
        if (!checkStartAble(intent)) {
            // Without a package name, nothing is bound or shown.
            finish();
            return;
        }

        mPackageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
        // The content type defaults to music when the caller omits it.
        mContentType = intent.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE,
                            AudioEffect.CONTENT_TYPE_MUSIC);

        setContentView(R.layout.equalizer_preset_picker);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mOkButton = (Button)findViewById(R.id.equalizer_preset_ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After saving, mPreviousPreset is set to match so that onPause does not roll the
                // choice back. Before the service connects there is nothing to save.
                if (mService != null) {
                    mService.saveSettingsToPrefs(mPackageName);
                }
                mPreviousPreset = mCurrentPreset;
                finish();
            }
        });

        mCancelButton = (Button)findViewById(R.id.equalizer_preset_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The live preset is reverted only if the user changed it. finish runs even
                    // when control has been lost.
                    if (mPreviousPreset != mCurrentPreset) {
                        mService.useEqualizerPreset(mPackageName, mPreviousPreset);
                        mCurrentPreset = mPreviousPreset;
                    }
                } catch(UnsupportedOperationException ex) {
                    showErrorNoControl();
                } finally {
                    finish();
                }
            }
        });

        mService = null;
        mInitialized = false;
        startAndBindToService();

        if (ActivityManager.isUserAMonkey()) {
            setTitleArea("Sound enhancements for monkey");
        } else {
            String strTitle = getResources().getString(
                    R.string.sound_enhance_strings_setting_preset_txt);
            setTitleArea(strTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mOnPaused = false;
        continueInitialization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Don't want to overwrite the current preset if user want to cancel the UI.
        // Rollback to previous preset.
        if (mService != null) {
            // Leaving without OK undoes the previewed preset, and the picker then finishes instead
            // of staying in the background.
            try {
                if (mPreviousPreset != mCurrentPreset ) {
                    mService.useEqualizerPreset(mPackageName, mPreviousPreset);
                }
            } catch (UnsupportedOperationException ex) {
                // Control is lost, so there is nothing to roll back; the picker finishes below.
            }
        }
        mOnPaused = true;
        // Cleared so that a later resume would initialize again.
        mInitialized = false;
        finish();
    }

    /**
     * Cancels the control status listener and unbinds from the service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mServiceConnected) {
            // The status listener is keyed by package name, so it is cancelled only when a name is
            // known and the service is still connected.
            if (mService != null && mPackageName != null && mPackageName.length() > 0) {
                mService.cancelControlStatusListener(mPackageName);
            }
            unbindService(this);
            mServiceConnected = false;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The check mark moves even if the service is not connected yet.
        l.setItemChecked(position, true);

        if (mService != null) {
           try {
               // List positions are not library preset numbers, so the position is converted
               // first. The preset is applied at once as a preview and reverted on cancel or
               // pause.
               mCurrentPreset = mUtils.getLibEqualizerPresetFromUiListIndex(position);
               mService.useEqualizerPreset(mPackageName, mCurrentPreset);
           } catch (UnsupportedOperationException ex) {
               showErrorNoControl();
           }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_NO_CONTROL:
                // Not cancelable, so the only way out is OK, which also closes the picker.
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.sound_enhance_strings_error_not_available_by_prio_txt)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Verify that all the required parameters have been
     * added to the intent.
     */
    private boolean checkStartAble(Intent intent) {
        boolean retVal = false;
        if (intent != null) {
            String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
            if (packageName != null && packageName.length() > 0) {
                retVal = true;
            }
        }
        return retVal;
    }

    private void continueInitialization() {
        // Called from both onServiceConnected and onResume. Whichever comes second does the work,
        // once per resume.
        if (mService != null && !mInitialized && !mOnPaused) {
            mInitialized = true;
            // The setting is created before the control listener is registered for the same
            // package.
            mService.createSetting(mPackageName, mContentType);

            // At this point, the service is expected to instantiate
            // the appropriate effect
            mService.setControlStatusListener(mPackageName,
                    new PreAudioEffectManager.OnControlStatusChangeListener() {
                        @Override
                        public void onControlStatusChange(boolean controlGranted) {
                            if (!controlGranted) {
                                showErrorNoControl();
                            }
                        }
                    });
            showUI();
        }
    }

    /**
     * Displays the preset list and checks the current preset.
     */
    protected void showUI() {
        // Both start at the service's current preset, so nothing is rolled back until the user
        // picks another one.
        mCurrentPreset = mService.getCurrentEqualizerPreset(mPackageName);
        mPreviousPreset = mCurrentPreset;
        String[] selection = mUtils.getEqualizerPresetNames();

        if (selection != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.equalizer_preset_picker_item, selection);
            setListAdapter(adapter);
            // Converted back to a list position for the initial check mark.
            int listIndex = mUtils.getUiListIndexFromLibEqualizerPreset(mCurrentPreset);
            getListView().setSelection(listIndex);
            getListView().setItemChecked(listIndex, true);
        } else {
            // With no preset names there is nothing to show, so the picker closes.
            finish();
        }
    }

    /**
     * Displays an error toast and finish the activity.
     */
    private void showErrorNoResource()  {
        Toast.makeText(this,
                R.string.sound_enhance_strings_error_not_available_txt,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Displays a dialog indicating that there is no control of the audio
     * effect, or finishes the activity when paused.
     */
    private void showErrorNoControl() {
        // Dialogs are not shown while paused. The picker finishes instead.
        if (!mOnPaused) {
            showDialog(DIALOG_ID_NO_CONTROL);
        } else {
            finish();
        }
    }

    private void setTitleArea(String strTitle) {
        ActionBar actbar = getActionBar();
        actbar.setDisplayHomeAsUpEnabled(false);
        actbar.setHomeButtonEnabled(false);
        actbar.setTitle(strTitle);
        actbar.setDisplayUseLogoEnabled(false);
        actbar.setDisplayShowHomeEnabled(false);
    }
}
