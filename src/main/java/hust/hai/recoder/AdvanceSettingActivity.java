/*
 * Shows the recorder's settings as a two-column grid of eight rows. Each row pairs an icon and a
 * title with the current value read from default SharedPreferences. onCreate applies the saved
 * language first, then builds the row data, the grid and the adapter, in that order. Tapping a row
 * opens an action sheet, a directory chooser or the contact filter screen. A sheet choice writes
 * its preference, updates that row's text and refreshes the adapter; a language choice also
 * reapplies the locale and recreates the activity.
 */
package hust.hai.recoder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import hust.hai.recoder.Adapter.HomeAdapter;
import hust.hai.recoder.Base.BaseActivity;
import hust.hai.recoder.Entity.HomeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class AdvanceSettingActivity extends BaseActivity
        implements DirectoryChooserFragment.OnFragmentInteractionListener
{
    private String TAG = "AdvanceSettingActivity";
    /**
     * Option labels for the action sheets; each stored preference is an index into one of these
     * arrays, except the file count, which stores the parsed number.
     */
    private String[] mArrAudioSource;
    private String[] mArrRecordMode;
    private String[] mArrAudioQuality;
    private String[] numberFile;
    private String[] arrAudioFormat;
    private String[] arrLanguage;
    /**
     * Kept in a field so the directory callbacks can dismiss the chooser that
     * selectDirectoryStorage showed, or that was restored with a recreated screen.
     */
    private DirectoryChooserFragment mDialog;
    /**
     * Default preferences shared by every row; dialogs write with apply(), which updates the
     * in-memory values at once.
     */
    private SharedPreferences mSharePreferencesSettings;
    private Resources res;
    private RecyclerView mRecyclerView;
    /**
     * Row models handed to the adapter; an item's index here is the grid position that the click
     * switch dispatches on.
     */
    private ArrayList<HomeItem> mDataList;
    private BaseQuickAdapter mBaseAdapter;
    private long mLastClickTime = 0;
    /**
     * Icons in row order. IMG, TITLE and CONTENT must each have eight entries in the same order as
     * the switch in initAdapter, because updateResources indexes all three together.
     */
    private int[] IMG = { R.drawable.ic_voice_source,
                          R.drawable.ic_record_mode,
                          R.drawable.ic_voice_recording_file,
                          R.drawable.ic_record_list,
                          R.drawable.ic_files_total,
                          R.drawable.ic_voice_recordings_folder,
                          R.drawable.ic_record_quality,
                          R.drawable.ic_languages };
    private String[] TITLE = new String[8];
    private String[] CONTENT = new String[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = (DirectoryChooserFragment) getFragmentManager().findFragmentByTag(TAG);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advance_setting);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting_label));

        mSharePreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);

        // setLocale must run before updateResources so titles and option arrays load in the saved
        // language; initAdapter needs mDataList from updateResources and the RecyclerView from
        // initWidget.
        setLocale();
        updateResources();
        initWidget();
        initAdapter();
    }

    /**
     * Update resources in this activity
     * */
    public void updateResources() {

        // Cached in res, which the dialogs later use for their titles and cancel text.
        res = getResources();
        mArrAudioSource = res.getStringArray(R.array.audio_source_options);
        mArrRecordMode = res.getStringArray(R.array.items);
        numberFile = res.getStringArray(R.array.count_file);
        arrAudioFormat = res.getStringArray(R.array.audio_format_options);
        arrLanguage = res.getStringArray(R.array.language_arr);
        mArrAudioQuality = res.getStringArray(R.array.audio_quality);
        TITLE[0] = res.getString(R.string.record_source_label);
        TITLE[1] = res.getString(R.string.record_mode_label);
        TITLE[2] = res.getString(R.string.record_format_label);
        TITLE[3] = res.getString(R.string.filter_record_label);
        TITLE[4] = res.getString(R.string.save_mode_record_label);
        TITLE[5] = res.getString(R.string.record_path_label);
        TITLE[6] = res.getString(R.string.audio_quality_control);
        TITLE[7] = res.getString(R.string.record_language_label);
        // Stored values are indices into the option arrays, with defaults 1, 0, 1 and 0 for
        // source, mode, format and quality; a stored index beyond an array's end would throw here.
        CONTENT[0] = mArrAudioSource[mSharePreferencesSettings.getInt("PREF_AUDIO_SOURCE", 1)];
        CONTENT[1] = mArrRecordMode[mSharePreferencesSettings.getInt("PREF_RECORD_MODE", 0)];
        CONTENT[2] = arrAudioFormat[mSharePreferencesSettings.getInt("PREF_FILE_FORMAT", 1)];
        CONTENT[3] = res.getString(R.string.filter_record_details);
        // Unlike the other rows, this preference holds the file count itself, defaulting to 50,
        // and is shown as text.
        CONTENT[4] = String.valueOf(mSharePreferencesSettings.getInt("PREF_TOTAL_FILE", 50));
        // The folder row always shows this fixed label; a chosen directory is reported only by
        // toast.
        CONTENT[5] = "Sdcard";
        CONTENT[6] = mArrAudioQuality[mSharePreferencesSettings.getInt("PREF_FILE_QUALITY", 0)];
        // Index 0 selects the first language entry; the default of 1 matches the English fallback
        // in setLocale.
        CONTENT[7] = arrLanguage[mSharePreferencesSettings.getInt("PREF_APP_LANGUAGE", 1)];

        // A fresh list is built on every call, so the rows hold strings in the current language.
        mDataList = new ArrayList<>();
        for (int i = 0; i < TITLE.length; i++) {
            HomeItem item = new HomeItem();
            item.setTitle(TITLE[i]);
            item.setImageResource(IMG[i]);
            item.setContent(CONTENT[i]);
            mDataList.add(item);
        }
    }

    /**
     * Set Language using SharePreferences settings
     * */

    public void setLocale() {
        // Index 0 maps to Vietnamese, and every other value, including the default 1, maps to
        // English.
        int position = mSharePreferencesSettings.getInt("PREF_APP_LANGUAGE", 1);
        Locale myLocale;
        if (position == 0) {
            myLocale = new Locale("vi");
        } else {
            myLocale = new Locale("en");
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Configuration.setLocale exists from API 17; older versions assign the public locale
        // field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }

        // Setting the JVM default as well keeps Locale-dependent formatting in step with the
        // loaded resources.
        Locale.setDefault(myLocale);
        // Applies the change to this Resources object, so later getString and getStringArray calls
        // return the chosen language.
        res.updateConfiguration(conf, dm);
    }

    /**
     * Init RecyclerView and GridLayoutManager
     * */

    public void initWidget() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // Two columns, so the eight rows form four lines of two.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Init data source and set adapter
     * */

    private void initAdapter() {
        mBaseAdapter = new HomeAdapter(R.layout.settings_item_view, mDataList);
        mBaseAdapter.openLoadAnimation();
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions follow the order of TITLE, so case 0 is the audio source row and case
                // 7 is the language row.
                switch (position) {
                    case 0:
                        selectAudioSource(position);
                        break;
                    case 1:
                        selectRecordMode(position);
                        break;
                    case 2:
                        selectAudioFormat(position);
                        break;
                    case 3:
                        filterUserContacts();
                        break;
                    case 4:
                        selectTotalFileStorage(position);
                        break;
                    case 5:
                        selectDirectoryStorage();
                        break;
                    case 6:
                        selectAudioQuality(position);
                        break;
                    case 7:
                        selectLanguage(position);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mBaseAdapter);
    }


    /**
     * Select an audio source for recording.
     * @params pos is a position of item in recycler view
     * */
    private void selectAudioSource(final int pos) {

            final ActionSheetDialog dialog = new ActionSheetDialog(this, mArrAudioSource, null);
            dialog.title(getResources().getString(R.string.record_source_label)).titleTextColor(Color.parseColor("#3F51B5")).titleTextSize_SP(18).cancelText(res.getString(R.string.Cancel)).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the chosen option's index; picking the second source stores 1,
                    // and row pos then shows mArrAudioSource[1].
                    SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
                    editor.putInt("PREF_AUDIO_SOURCE", position);
                    editor.apply();
                    // Only the cached row text changes before notifying, so mDataList is not
                    // rebuilt.
                    mDataList.get(pos).setContent(mArrAudioSource[position]);
                    mBaseAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

    }


    /**
     * Select record mode.
     * @params pos is a position of item in recycler view
     * */
    private void selectRecordMode(final int pos) {

            final ActionSheetDialog dialog = new ActionSheetDialog(this, mArrRecordMode, null);
            dialog.title(res.getString(R.string.record_mode_label)).titleTextColor(Color.parseColor("#3F51B5")).titleTextSize_SP(18).cancelText(res.getString(R.string.Cancel)).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
                    // Saved as an index, which updateResources reads back into mArrRecordMode with
                    // a default of 0.
                    editor.putInt("PREF_RECORD_MODE", position);
                    editor.apply();
                    mDataList.get(pos).setContent(mArrRecordMode[position]);
                    mBaseAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
    }

    /**
     * Open the screen for filtering contacts
     * */

    private void filterUserContacts() {
        // Opens the contact filter screen; this row's text is a fixed description, so nothing here
        // changes.
        Intent intent = new Intent(this, FilterUserContactsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_calling, R.anim.exit_calling);
    }

    /**
     * Select total files storage for app
     * */
    private void selectTotalFileStorage(final int pos) {

            final ActionSheetDialog dialog = new ActionSheetDialog(this, numberFile, null);
            dialog.title(res.getString(R.string.save_mode_record_label)).titleTextColor(Color.parseColor("#3F51B5")).titleTextSize_SP(18).cancelText(res.getString(R.string.Cancel)).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
                    // Stores the number itself, so every count_file entry must be an integer
                    // string or parseInt throws; picking an entry of 100 stores 100 and the row
                    // shows 100.
                    editor.putInt("PREF_TOTAL_FILE", Integer.parseInt(numberFile[position]));
                    editor.apply();
                    mDataList.get(pos).setContent(numberFile[position]);
                    mBaseAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

    }

    /**
     * Select a format for audio file recording
     * @params pos is a position of item in recycler view
     * */
    private void selectAudioFormat(final int pos) {

            final ActionSheetDialog dialog = new ActionSheetDialog(this, arrAudioFormat, null);
            dialog.title(res.getString(R.string.record_format_label)).titleTextColor(Color.parseColor("#3F51B5")).titleTextSize_SP(18).cancelText(res.getString(R.string.Cancel)).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
                    // Saved as an index into arrAudioFormat; updateResources defaults it to 1.
                    editor.putInt("PREF_FILE_FORMAT", position);
                    editor.apply();
                    mDataList.get(pos).setContent(arrAudioFormat[position]);
                    mBaseAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

    }

    /**
     * Select value for quality of audio files
     * @params pos is a position of item in recycler view
     * */
    private void selectAudioQuality(final int pos) {

            final ActionSheetDialog dialog = new ActionSheetDialog(this, mArrAudioQuality, null);
            dialog.title(res.getString(R.string.audio_quality_control)).titleTextColor(Color.parseColor("#3F51B5")).titleTextSize_SP(18).cancelText(res.getString(R.string.Cancel)).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
                    // Saved as an index into mArrAudioQuality; updateResources defaults it to 0.
                    editor.putInt("PREF_FILE_QUALITY", position);
                    editor.apply();
                    mDataList.get(pos).setContent(mArrAudioQuality[position]);
                    mBaseAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

    }

    /**
     * User selects storage folder to save audio files
     * */
    private void selectDirectoryStorage() {

        // Starts at the saved folder or, when none is saved, at the external storage root; the
        // user may change the name of a folder to create.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("")
                .initialDirectory(
                        mSharePreferencesSettings.getString(
                                "PREF_FILE_DIRECTORY", Environment.getExternalStorageDirectory().getPath()
                        )
                )
                .allowNewDirectoryNameModification(true)
                .build();

        mDialog = DirectoryChooserFragment.newInstance(config);
        // The result arrives later through onSelectDirectory or onCancelChooser from the
        // implemented listener interface.
        mDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Select Language of the app.
     * Only support for English and Vietnamese
     * @params pos is a position of item in recycler view
     * */
    public void selectLanguage(final int pos)
    {
            final ActionSheetDialog dialog = new ActionSheetDialog(this, arrLanguage, null);
            dialog.title(res.getString(R.string.record_language_label)).titleTextColor(Color.parseColor("#3F51B5")).titleTextSize_SP(18).cancelText(res.getString(R.string.Cancel)).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
                    // Written before the activity is recreated, so setLocale in the new onCreate
                    // reads this index.
                    editor.putInt("PREF_APP_LANGUAGE", position);
                    editor.apply();
                    mDataList.get(pos).setContent(arrLanguage[position]);
                    mBaseAdapter.notifyDataSetChanged();

                    Locale myLocale;
                    // Same mapping as setLocale: 0 is Vietnamese, anything else is English.
                    if (position == 0) {
                        myLocale = new Locale("vi");
                    } else {
                        myLocale = new Locale("en");
                    }
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }

                    Locale.setDefault(myLocale);
                    res.updateConfiguration(conf, dm);

                    // Reloads titles and option labels in the new language before the activity is
                    // rebuilt.
                    updateResources();

                    //Recreate activity to apply the new language
                    recreate();
                    dialog.dismiss();
                 }
            });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSelectDirectory(String path) {
        // The path is saved only if the folder is writable; otherwise a toast reports the error
        // and the preference keeps its old value.
        File folder = new File(path);

        if (!folder.canWrite()) {
            Toast.makeText(getBaseContext(), getString(R.string.dialog_directory_error), Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences.Editor editor = mSharePreferencesSettings.edit();
            editor.putString("PREF_FILE_DIRECTORY", path);
            editor.apply();
            // The toast shortens the path: with an external root of /storage/emulated/0, choosing
            // /storage/emulated/0/Music displays MyDevice/Music/Call Recorder.
            Toast toast = Toast.makeText(
                    getBaseContext(),
                    getString(R.string.dialog_directory_success) + " " + path.replace(Environment.getExternalStorageDirectory().toString(), "MyDevice") + "/Call Recorder",
                    Toast.LENGTH_SHORT
            );
            toast.show();
        }
        // The chooser is dismissed in both branches.
        mDialog.dismiss();
    }

    @Override
    public void onCancelChooser() {
        // Cancelling leaves PREF_FILE_DIRECTORY unchanged.
        mDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves like Back: it closes the screen and plays the enter_called/exit_called
            // transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.enter_called, R.anim.exit_called);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the finishing call so this transition replaces the default animation.
        overridePendingTransition(R.anim.enter_called, R.anim.exit_called);
    }
}
