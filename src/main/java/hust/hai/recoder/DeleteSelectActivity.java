/*
 * Lets the user tick recorded calls from one of two lists and delete them, both from the database
 * table and from the file on storage. onCreate reads which list to show and an optional
 * preselected row, then builds the action bar, the list and the data in that order: the list step
 * writes to the action bar's counter view, and the load step notifies the adapter the list step
 * creates. Row clicks and the select-all box both recount the adapter's selection array to keep
 * the counter text and the delete menu item in step. Confirming deletion removes the ticked rows
 * and hands their indices back to the caller as the activity result.
 */
package hust.hai.recoder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.MaterialDialog;

import hust.hai.recoder.Adapter.DeleteRecordAdapter;
import hust.hai.recoder.Base.BaseActivity;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;

import java.io.File;
import java.util.ArrayList;

public class DeleteSelectActivity extends BaseActivity {
    private ListView mListDeleteItem;
    private DeleteRecordAdapter adapter;
    private ActionBar actionBar;
    private CheckBox checkAllRecord;
    private TextView mNumberOfSelected;
    private MenuItem mDeleteMenu;
    /**
     * True shows the recent list (saved column 0), false the saved list; read from the typeDelete
     * extra, false when absent.
     */
    private boolean typeDelete;
    private RecordContactsHelper helper;
    /**
     * Latest snapshot of the adapter's selection flags, keyed by row position; re-read before
     * every count and before deletion so it reflects the current ticks.
     */
    public SparseBooleanArray checkRecordSelects;
    /**
     * Number of ticked rows, shown in the counter and in the delete confirmation text.
     */
    private int countRecordSelects;
    private ArrayList<RecordInfo> listDeleteRecent = new ArrayList<>();
    private ArrayList<RecordInfo> listDeleteSaved = new ArrayList<>();
    /**
     * Row to preselect when the screen opens, or -1 when the caller passed no position extra.
     */
    private int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_delete_record_select);
        typeDelete = getIntent().getBooleanExtra("typeDelete", false);
        position = getIntent().getIntExtra("position", -1);
        helper = new RecordContactsHelper(this);
        // Order matters: actionbarConfig creates mNumberOfSelected and checkAllRecord, which
        // listConfig and the listeners use, and getAllRecordInfo needs the adapter listConfig
        // builds.
        actionbarConfig();
        listConfig();
        getAllRecordInfo();

    }

    public void listConfig(){
        mListDeleteItem = (ListView) findViewById(R.id.lvDeleteRecordSelects);
        if(typeDelete)
            adapter = new DeleteRecordAdapter(DeleteSelectActivity.this, R.layout.custom_delete_record, listDeleteRecent);
        else
            adapter = new DeleteRecordAdapter(DeleteSelectActivity.this, R.layout.custom_delete_record, listDeleteSaved);
        // A preselected row starts the count at 1 directly instead of reading the selection array.
        if(position!=-1) {
            adapter.setChecked(position, true);
            countRecordSelects = 1;
        }
        mListDeleteItem.setAdapter(adapter);
        mListDeleteItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recount from zero on each click rather than adding or subtracting one, so the
                // total always matches the adapter's flags.
                countRecordSelects = 0;
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbDelete);
                // Toggles the tapped row's checkbox, then reads the selection array from the
                // adapter to count the ticks.
                checkBox.setChecked(!checkBox.isChecked());
                checkRecordSelects = adapter.getArraySelects();
                for(int i = 0; i<adapter.size(); i++) {
                    if (checkRecordSelects.get(i)) {
                        countRecordSelects++;
                    }
                }
                // With nothing ticked the counter falls back to the prompt text and the delete
                // item hides; otherwise it shows the count, e.g. 2 of 5 ticked shows "2".
                if(countRecordSelects==0) {
                    mNumberOfSelected.setText(getString(R.string.select_file));
                    mDeleteMenu.setVisible(false);
                }
                else {
                    mNumberOfSelected.setText(String.valueOf(countRecordSelects));
                    mDeleteMenu.setVisible(true);
                }
                // Setting the box fires its change listener; when one row of a fully ticked list
                // is unticked, the listener sees fewer than all ticked and leaves the others
                // alone.
                checkAllRecord.setChecked(countRecordSelects == adapter.size());
            }
        });
        // Scrolls to the preselected row and shows "1", matching the count set above.
        if(position!=-1) {
            mListDeleteItem.setSelection(position);
            mListDeleteItem.smoothScrollToPosition(position);
            mNumberOfSelected.setText("1");
        }
    }

    public void actionbarConfig() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.custom_actionbar_delete,null);
        mNumberOfSelected = (TextView) v.findViewById(R.id.tvnumberSelects);
        checkAllRecord = (CheckBox) v.findViewById(R.id.cbAllSelects);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        checkAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An empty list makes the box do nothing.
                if(adapter.size() !=0) {

                    if (isChecked) {
                        // Ticking the box ticks every row and sets the count to the list size,
                        // e.g. 7 rows show "7".
                        countRecordSelects = adapter.size();
                        adapter.setCheckAll(true);
                        adapter.notifyDataSetChanged();
                        mNumberOfSelected.setText(String.valueOf(adapter.size()));
                        mDeleteMenu.setVisible(true);
                    } else {
                        // Unticking only clears the rows when all of them are still ticked,
                        // meaning the user unticked the box itself; a programmatic untick after a
                        // row untick leaves the remaining ticks in place.
                        checkRecordSelects = adapter.getArraySelects();
                        countRecordSelects = 0;
                        for (int i = 0; i < adapter.size(); i++) {
                            if (checkRecordSelects.get(i)) {
                                countRecordSelects++;
                            }
                        }
                        if (countRecordSelects == adapter.size()) {
                            adapter.setCheckAll(false);
                            adapter.notifyDataSetChanged();
                            mNumberOfSelected.setText("Chọn File");
                            mDeleteMenu.setVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads every record newest first and splits it by the saved column: 0 goes to the recent
     * list, anything else to the saved list.
     */
    public void getAllRecordInfo(){
        // Clearing first keeps a repeated load from duplicating rows.
        listDeleteRecent.clear();
        listDeleteSaved.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM RECORDCONTACTS ORDER BY _id DESC",null);
        Log.d("MyLog","" + result.getCount());
        // Moving to the first row before the loop means an empty result is already after the last
        // row and the loop body never runs.
        result.moveToNext();
        while(!result.isAfterLast()){
            // Columns are read by position 0 to 8, so this depends on the table's column order.
            int id = result.getInt(0);
            String name =  result.getString(1);
            String phone = result.getString(2);
            String duration = result.getString(3);
            String time = result.getString(4);
            String notes = result.getString(5);
            String path = result.getString(6);
            int callType = result.getInt(7);
            int saved = result.getInt(8);
            RecordInfo info = new RecordInfo(name,phone,duration,time,notes,path,callType);
            info.setSaved(saved);
            info.setId(id);
            if(saved == 0) {
                listDeleteRecent.add(info);
            }else{
                listDeleteSaved.add(info);
            }
            Log.d("SQLiteRecord",name +" " + phone + " " + duration + " " + time + " " + notes +" " + path + " " + callType);

            result.moveToNext();
        }
        // The adapter holds the list object itself, so notifying it is enough to show the refilled
        // rows.
        adapter.notifyDataSetChanged();
        db.close();
        result.close();
    }

    public void deleteRecordSelectsItem() {
        // Snapshot taken before the dialog, so the OK handler deletes exactly the rows ticked when
        // delete was chosen.
        checkRecordSelects = adapter.getArraySelects();
        // chọn delete load dialog
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.isTitleShow(false)
                .btnNum(2)
                .content("Do you want delete " + countRecordSelects + " file ?")
                .contentTextSize(18)
                .btnText(getString(R.string.Ok).toUpperCase(), getString(R.string.Cancel).toUpperCase())
                .btnTextColor(Color.parseColor("#EF6C00"), Color.parseColor("#EF6C00"))
                .btnTextSize(18)
                .show();
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        ArrayList<Integer> listItemDelete = new ArrayList<Integer>();
                        RecordInfo info;
                        // Walks from the last index down so removing row i never shifts the lower
                        // indices still to be visited; ticking rows 1 and 3 removes 3, then 1, and
                        // records [3, 1].
                        for(int i = adapter.size() - 1; i>=0 ; i--)
                        {
                            if(checkRecordSelects.get(i)) {
                                if(typeDelete)
                                    info = listDeleteRecent.get(i);
                                else info = listDeleteSaved.get(i);
                                // Each chosen record is removed from the table, then its audio
                                // file is deleted from its stored path.
                                helper.deleteAudioInfo(info);
                                File file = new File(info.getPath());
                                file.delete();
                                listItemDelete.add(i);
                                if(typeDelete)
                                    listDeleteRecent.remove(i);
                                else listDeleteSaved.remove(i);
                            }
                        }
                        dialog.dismiss();

                        // The caller gets the removed indices in descending order plus which list
                        // they came from, so it can drop the same rows from its own copy.
                        Intent resultIntent = new Intent();
                        resultIntent.putIntegerArrayListExtra("delete_list",listItemDelete);
                        resultIntent.putExtra("is_recent_list",typeDelete);
                        setResult(Activity.RESULT_OK,resultIntent);
                        finish();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stores the delete item for the listeners, which show and hide it as the count changes.
        mDeleteMenu = menu.findItem(R.id.menu_delete);
        mDeleteMenu.setVisible(false);
        // Visible from the start only when a row was preselected, since then one item is already
        // ticked.
        if(position!=-1)
            mDeleteMenu.setVisible(true);
        else
            mDeleteMenu.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_delete_activity, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // The menu item only opens the confirmation dialog; deletion waits for its OK
                // button.
                deleteRecordSelectsItem();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
