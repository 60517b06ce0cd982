/*
 * Builds a checklist of distinct phone numbers from the device call log, newest first, and saves
 * the ticked ones through RecordContactsHelper. onCreate attaches the list and its click handler,
 * then getCallDetails fills listCall. Each row click toggles that row's checkbox and re-reads the
 * adapter's selection array to show or hide the ok menu item. Choosing ok runs addFilterUser,
 * which walks that array and closes the screen.
 */
package hust.hai.recoder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import hust.hai.recoder.Adapter.FilterUserAdapter;
import hust.hai.recoder.Base.BaseActivity;
import hust.hai.recoder.Model.UserContacts;
import hust.hai.recoder.Provider.RecordContactsHelper;

import java.util.ArrayList;

public class AddByCallLogActivity extends BaseActivity {
    ListView lvFilter;
    FilterUserAdapter adapter;
    /**
     * The adapter receives this same list instance, so getCallDetails appends to it in place and
     * then only needs notifyDataSetChanged.
     */
    ArrayList<UserContacts> listCall = new ArrayList<>();
    RecordContactsHelper helper;
    MenuItem ok;
    /**
     * Snapshot of the adapter's selection array, keyed by list position; it is set on each row
     * click and read by addFilterUser.
     */
    SparseBooleanArray checkUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_common);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        helper=new RecordContactsHelper(this);
        lvFilter=(ListView)findViewById(R.id.lvItems);
        adapter=new FilterUserAdapter(this, R.layout.custom_filter_list, listCall);
        lvFilter.setAdapter(adapter);
        lvFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isAnyChecked=false;
                CheckBox cbUser=(CheckBox)view.findViewById(R.id.cbUser);
                // The checkbox is flipped first, so the selection array read on the next line
                // already reflects this click.
                cbUser.setChecked(!cbUser.isChecked());
                checkUser=adapter.getArraySelects();
                // Scans positions and stops at the first ticked one; isAnyChecked ends up true when
                // at least one row is selected.
                for(int i = 0; i< listCall.size(); i++){
                    if(checkUser.get(i)){
                        isAnyChecked=true;
                        break;
                    }
                }

                // The ok action is visible only while something is ticked; for example, ticking
                // and then unticking the same single row hides it again.
                if(isAnyChecked){
                    ok.setVisible(true);
                }
                else{
                    ok.setVisible(false);
                }
            }
        });

        // Runs after the adapter is attached, so the rows appear as soon as the call log has been
        // read.
        getCallDetails();
    }

    private void getCallDetails() {
        Cursor managedCursor = null;
        // Newest first means the first log entry seen for a number is its latest call, and that
        // entry's cached name is the one kept.
        String strOrder = CallLog.Calls.DATE + " DESC";
        // Without READ_CALL_LOG nothing is queried and the list stays empty; no permission request
        // is made here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                    null, null, strOrder);

            int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            while (managedCursor.moveToNext()) {
                boolean isExist=false;
                String phNum = managedCursor.getString(number);
                String callName = managedCursor.getString(name);

                // Linear search over the numbers already collected; a number with three log
                // entries yields one row, built from the most recent entry.
                for(UserContacts user:listCall){
                    if(user.getPhone().equals(phNum)){
                        isExist=true;
                        break;
                    }
                }

                if(!isExist){
                    // When the log holds no cached name, the number fills both constructor
                    // arguments so the row still has a label.
                    if(callName==null){
                        listCall.add(new UserContacts(phNum,phNum));
                    }else {
                        listCall.add(new UserContacts(callName, phNum));
                    }

                }

            }
            managedCursor.close();
            adapter.notifyDataSetChanged();
        }
    }

    public void addFilterUser(){
        for(int i = 0; i< listCall.size(); i++){
            // Only ticked positions are considered, and insertDataFilter runs only for users where
            // helper.isCheckUser returns false.
            if(checkUser.get(i)){
                UserContacts user = listCall.get(i);
                if(!helper.isCheckUser(user)){
                    helper.insertDataFilter(user);
                }
            }
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_contacts, menu);
        ok= menu.findItem(R.id.ok);
        // Hidden at first because nothing is ticked when the menu is built; the row click handler
        // toggles it later.
        ok.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.ok:
                addFilterUser();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
