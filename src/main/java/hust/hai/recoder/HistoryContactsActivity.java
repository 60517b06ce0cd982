/*
 * Shows every stored recording for one phone number, newest first, and opens a tapped recording in
 * RecordAudioActivity. onCreate sets up the toolbar with an up arrow, reads the number from the
 * phoneNumber extra and builds the list and database helper. onResume then reloads the rows each
 * time the screen comes back to the foreground, so changes made in the opened screen show on
 * return. Back and up both close the screen with the same transition animation.
 */
package hust.hai.recoder;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import hust.hai.recoder.Adapter.RecordInfoAdapter;
import hust.hai.recoder.Base.BaseActivity;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;

import java.util.ArrayList;

public class HistoryContactsActivity extends BaseActivity {
    ListView lvHistoryContacts;
    RecordInfoAdapter adapter;
    RecordContactsHelper helper;
    ArrayList<RecordInfo> listHistoryContact = new ArrayList<>();
    String numberPhone;
    ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.history_contact_layout);
        Toolbar mToolBar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.history_label));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The number filters the query in getAllHistoryContact; if the extra is absent,
        // String.valueOf turns null into the literal text null, which the query then looks for.
        numberPhone = getIntent().getStringExtra("phoneNumber");
        List_config();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate refreshes the list after returning from the
        // recording screen.
        getAllHistoryContact();
    }

    /** config and add item for list view */
    public void List_config(){
        lvHistoryContacts = (ListView)findViewById(R.id.lvhistoryContact);
        // The helper is created in onCreate, before the first onResume uses it to query.
        helper = new RecordContactsHelper(this);
        adapter = new RecordInfoAdapter(HistoryContactsActivity.this,R.layout.custom_list_record,listHistoryContact);
        lvHistoryContacts.setAdapter(adapter);

        lvHistoryContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordInfo infoRecord = listHistoryContact.get(position);
                Intent intenttoRecord = new Intent(HistoryContactsActivity.this,RecordAudioActivity.class);
                // The record travels as Gson JSON under myObject, and isHistory tells the opened
                // screen it was launched from this list.
                intenttoRecord.putExtra("myObject",new Gson().toJson(infoRecord));
                intenttoRecord.putExtra("isHistory",true);
                startActivity(intenttoRecord);
            }
        });
    }

    /**
     * Fills the shared list with rows whose phone column equals the given number, newest id first,
     * reading columns 0 to 8 by position as in the delete screen.
     */
    public void getAllHistoryContact(){
        listHistoryContact.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM RECORDCONTACTS WHERE phone = ? ORDER BY _id DESC",
                new String[]{String.valueOf(numberPhone)});
        Log.d("MyLog","" + result.getCount());
        // Moving once before the loop means an empty result skips it and leaves the list empty.
        result.moveToNext();
        while(!result.isAfterLast()){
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
            info.setId(id);
            info.setSaved(saved);
            listHistoryContact.add(info);
            Log.d("SQLiteRecord",name +" " + phone + " " + duration + " " + time + " " + notes +" " + path + " " + callType);

            result.moveToNext();
        }
        // The adapter holds this same list, so notifying it redraws the refilled rows.
        adapter.notifyDataSetChanged();
        db.close();
        result.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is applied after super.onBackPressed so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.enter_called,R.anim.exit_called);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            // The up arrow finishes the screen and uses the same animation as the back key.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.enter_called,R.anim.exit_called);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
