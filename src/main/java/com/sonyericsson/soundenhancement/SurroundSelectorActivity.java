package com.sonyericsson.soundenhancement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectManager;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectService;
import com.sonyericsson.soundenhancement.audioeffect.PreAudioEffectUtilities;
import com.sonyericsson.soundenhancement.surroundgallery.ViewPagerContainer;

/**
 * Lets the calling application pick a surround preset. The choice is applied live through the
 * service, kept only on OK, and otherwise rolled back on cancel or pause.
 */
public class SurroundSelectorActivity extends Activity implements
        ServiceConnection {

    /**
     * Logging
     */
    private static final String LOG_TAG = "SoundEnhancement";

    /**
     * The bundle members.
     */
    private static final String BUNDLE_KEY_CURRENTPRESET = "key_currentPRESET";

    /**
     * The dialog ID.
     */
    private static final int DIALOG_ID_NO_CONTROL = 1;

    /**
     * The service to get the sound enhancement.
     */
    private PreAudioEffectService mService = null;

    /**
     * Package name of the calling application.
     */
    private String mPackageName;

    /**
     * Content type of the calling application.
     */
    private int mContentType;

    private ViewPager mGallery;

    private boolean mServiceConnected;

    private OrientationEventListener mOrientationListener;

    private TextView mTextView;

    private TextView mSurroundDescription;

    private String[] mDescriptions;

    Button mOkButton;

    Button mCancelButton;

    private ViewPagerContainer mContainer;

    private SurroundSelectorAdapter mAdapter;


    /**
     * Utility functions and constants.
     */
    private PreAudioEffectUtilities mUtils;

    /**
     * Flag to indicate if the activity is paused.
     */
    private boolean mOnPaused = true;

    /**
     * Flag to indicate if the activity intent has been fully handled.
     */
    private boolean mInitialized;

    /**
     * For determining if the current preset has been changed
     */
    int mCurrentPreset = -1;

    /**
     * The preset in effect when the UI was shown. Cancel and onPause restore it whenever it
     * differs from mCurrentPreset; OK makes the two equal, so nothing is restored.
     */
    int mPreviousPreset = -1;


    /**
     * Called when the activity is created.
     *
     * @param icicle The previous state of the activity if any
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();

        // Finishes at once when the package name is missing or empty, or the VPT effect type is
        // unavailable. Nothing below is set in that case, and the later lifecycle callbacks all
        // tolerate the null fields.
        if (!checkStartAble(intent)) {
            finish();
        } else {

            mPackageName = intent
                    .getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
            mContentType = intent.getIntExtra(
                    AudioEffect.EXTRA_CONTENT_TYPE,
                    AudioEffect.CONTENT_TYPE_MUSIC);

            mUtils = new PreAudioEffectUtilities();
            mService = null;
            mInitialized = false;

            // Binding is asynchronous. The UI is filled by continueInitialization, from whichever
            // of onServiceConnected and onResume arrives last.
            startAndBindToService();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            setContentView(R.layout.surround_selector_view);

            mAdapter = new SurroundSelectorAdapter(this);
            mContainer = (ViewPagerContainer) findViewById(R.id.pager_container);
            mGallery = mContainer.getViewPager();

            int margin = (int) getApplicationContext().getResources().getDimension(R.dimen.surround_preset_image_space);
            mGallery.setPageMargin(margin);
            mGallery.setClipChildren(false);



            mGallery.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mAdapter.setPressed(position);
                    // The preset is sent as soon as a page is selected, not on OK. Position is a
                    // UI list index and is mapped to the library preset value first.
                    if (mService != null && !mOnPaused) {
                        mCurrentPreset = mUtils.getLibSurroundPresetFromUiListIndex(position);
                        mService.setSurroundPreset(mPackageName, mCurrentPreset);
                    }
                    if (mTextView != null && mSurroundDescription != null) {
                        String[] presetList = mUtils.getSurroundPresetNames();
                        mTextView.setText(mUtils.getLocalisedSurroundPresetName(getApplicationContext(), presetList[position]));
                        mSurroundDescription.setText(mDescriptions[position]);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Pages are drawn outside the pager because clipping is off, so the container
                    // is redrawn on every scroll step to keep neighbouring pages in sync.
                    mContainer.invalidate();
                }
            });


            // Redraws the text and buttons on each orientation reading. The null checks are needed
            // because the views are looked up only after the listener is enabled.
            mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    if (mTextView != null) {
                        mTextView.invalidate();
                    }
                    if (mSurroundDescription != null) {
                        mSurroundDescription.invalidate();
                    }
                    if (mOkButton != null) {
                        mOkButton.invalidate();
                    }
                    if (mCancelButton != null) {
                        mCancelButton.invalidate();
                    }
                }
            };

            mOrientationListener.enable();

            mTextView = (TextView) findViewById(R.id.surround_textview);
            mSurroundDescription = (TextView) findViewById(R.id.surround_description);
            mOkButton = (Button) findViewById(R.id.surrround_ok_button);
            mCancelButton = (Button) findViewById(R.id.surrround_cancel_button);

            // A preset saved before recreation wins over the service's value. In that case showUI
            // re-reads only the rollback target.
            if (icicle != null) {
                mCurrentPreset = icicle.getInt(BUNDLE_KEY_CURRENTPRESET);
            }
        }
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared before continueInitialization, which does nothing while paused.
        mOnPaused = false;
        continueInitialization();
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mOnPaused = true;
        // Forces the setting, the listener and the UI to be set up again on the next resume.
        mInitialized = false;

        if (mService != null) {
            // Leaving without OK reverts to the preset that was active when the UI was shown.
            if (mPreviousPreset != mCurrentPreset) {
                mService.setSurroundPreset(mPackageName, mPreviousPreset);
            }
        }

        /*
         * Disabling the orientationListener
         */
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        /*
         * Do not finish on orientation changes.
         */
        if ((getChangingConfigurations()
                & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
            finish();
        }
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mGallery != null) {
            mGallery.setAdapter(null);
        }

        // Unbinds only when bindService reported success; a disconnect keeps the binding.
        if (mServiceConnected) {

            if (mService != null && mPackageName != null && mPackageName.length() > 0) {

                mService.cancelControlStatusListener(mPackageName);
            }

            getApplicationContext().unbindService(this);
            mServiceConnected = false;
        }
    }

    /**
     * Saves the activity state before exit.
     *
     * @param outState The bundle to save the state into
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /*
         * Saving the currently selected preset
         */
        outState.putInt(BUNDLE_KEY_CURRENTPRESET, mCurrentPreset);
    }

    /**
     * Receives the callback when the service has been connected, needed by the
     * service connection.
     *
     * @param className The component name of the service
     * @param service The service object
     */
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder belongs to the SoundEnhancementService bound in startAndBindToService.
        mService = ((SoundEnhancementService.SoundEnhancementServiceBinder) service).getPreAudioEffectService();

        final String[] presetNames = mService.getSurroundPresetNames();

        // A null or empty list means there are no surround presets. The activity shows a toast and
        // finishes.
        if (presetNames != null && presetNames.length > 0) {
            // Query which effects are available.
            mUtils.queryAvailableSurroundPresets(presetNames);

            // Has no effect until the activity is also resumed; onResume completes the setup in
            // that case.
            continueInitialization();
        } else {
            Log.e(LOG_TAG, "SurroundSelectorActivity.onServiceConnected(): invalid PresetList");
            showErrorNoResource();
        }
    }

    /**
     * Receives the callback when the service has been disconnected, needed by
     * the service connection.
     *
     * @param className The component name of the service
     */
    @Override
    public void onServiceDisconnected(final ComponentName className) {
        mService = null;
    }

    /**
     * Used to start and bind to the background service.
     */
    private void startAndBindToService() {
        // Started as well as bound, so the service keeps running after this activity unbinds.
        Intent serviceStartIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(this,
                                                    SoundEnhancementService.class);
        serviceStartIntent.setComponent(componentName);
        startService(serviceStartIntent);
        // Bound through the application context; onDestroy unbinds through the same context.
        mServiceConnected = getApplicationContext().bindService(serviceStartIntent, this,
                BIND_AUTO_CREATE);
    }

    /**
     * Called when a dialog is created. Builds/instantiates an appropriate
     * dialog.
     *
     * @param id The dialog identification
     * @return The instantiated dialog
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog rtn = null;
        switch (id) {
            case DIALOG_ID_NO_CONTROL:
                rtn = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(
                                R.string.sound_enhance_strings_error_not_available_by_prio_txt)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).create();
                break;
            default:
                rtn = null;
                break;
        }
        return rtn;
    }

    /**
     * OK saves the settings and aligns mPreviousPreset, so onPause leaves the choice in place.
     * Cancel restores the earlier preset before finishing. Without a connected service both just
     * finish.
     */
    public void buttonClickHandler(final View v) {
        switch (v.getId()) {
            case R.id.surrround_ok_button:
                if (mService != null) {
                    mService.saveSettingsToPrefs(mPackageName);
                }
                mPreviousPreset = mCurrentPreset;
                finish();
                break;

            case R.id.surrround_cancel_button:
                if(mService != null && mPreviousPreset != mCurrentPreset){
                    mService.setSurroundPreset(mPackageName, mPreviousPreset);
                    mCurrentPreset = mPreviousPreset;
                }
                finish();
                break;
        }
    }

    private boolean checkStartAble(Intent intent) {
        boolean validIntent = false;

        PreAudioEffectUtilities utils = new PreAudioEffectUtilities();

        // Uses a local utilities object because mUtils is created only after this check passes.
        if (intent != null && utils.isEffectTypeVptAvailable()) {
            String packageName = intent
                    .getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
            if (packageName != null && packageName.length() > 0) {
                validIntent = true;
            }
        }

        return validIntent;
    }

    private void continueInitialization() {
        // Runs at most once per resume, and only when the service is bound and the activity is
        // resumed.
        if (mService != null && !mInitialized && !mOnPaused) {
            mInitialized = true;

            mService.createSetting(mPackageName, mContentType);

            // Losing control shows a dialog while resumed; while paused, the activity just
            // finishes.
            mService.setControlStatusListener(mPackageName, new PreAudioEffectManager.OnControlStatusChangeListener() {
                @Override
                public void onControlStatusChange(boolean controlGranted) {
                    if (!controlGranted) {
                        // Surround control is no longer granted to this
                        // application.
                        showErrorNoControl();
                    }
                }
            });

            showUI();
        }
    }

    protected void showUI() {
        // -1 means there was no saved state, so the service's preset becomes both current and
        // previous. Otherwise the restored selection stays and is applied again, since onPause
        // rolled the service back and setCurrentItem reports no page change for the first page.
        if (mCurrentPreset == -1) {
            mCurrentPreset = mService.getCurrentSurroundPreset(mPackageName);
            mPreviousPreset = mCurrentPreset;
        } else {
            mPreviousPreset = mService.getCurrentSurroundPreset(mPackageName);
            if (mPreviousPreset != mCurrentPreset) {
                mService.setSurroundPreset(mPackageName, mCurrentPreset);
            }

        }
        int listIndex = mUtils.getUiListIndexFromLibSurroundPreset(mCurrentPreset);
        String[] presetList = mUtils.getSurroundPresetNames();

        mAdapter.setImageIds(mUtils.getImageIdsFromSurroundPresetNames(this, presetList));

        mDescriptions = mUtils.getDescriptionsFromSurroundPresetNames(this, presetList);

        mAdapter.setDescriptions(mDescriptions);

        mAdapter.setPresetNames(mUtils.getLocalisedSurroundPresetNames(this, presetList));
        mGallery.setAdapter(mAdapter);
        // Keeps every page instantiated so its holder stays present for setPressed.
        mGallery.setOffscreenPageLimit(mAdapter.getCount());
        mGallery.setCurrentItem(listIndex);
        // Set explicitly so the highlight does not depend on whether setCurrentItem reports a page
        // change.
        mAdapter.setPressed(listIndex);
        mTextView.setText(mUtils.getLocalisedSurroundPresetName(this,
                                                               presetList[listIndex]));
        mSurroundDescription.setText(mAdapter.getDescription(listIndex));

    }

    /**
     * Shows an error toast when no effects are available.
     */
    private void showErrorNoResource() {
        setResult(Activity.RESULT_OK);
        Toast.makeText(this,
                R.string.sound_enhance_strings_error_not_available_txt, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Shows error dialog when there is no priority.
     */
    private void showErrorNoControl() {
        setResult(Activity.RESULT_OK);

        // The dialog is shown only while resumed.
        if (!mOnPaused) {
            showDialog(DIALOG_ID_NO_CONTROL);
        } else {
            finish();
        }
    }
}
