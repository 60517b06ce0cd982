/*
 * Lists the numbers in FILTERUSERS, which the recorder skips in record mode 0. The menu adds
 * numbers from the contacts or the call log screens, and removes the ticked rows; the list is
 * read again whenever the screen comes back.
 */
package hust.hai.recoder;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import hust.hai.recoder.Adapter.FilterUserAdapter;
import hust.hai.recoder.Base.BaseActivity;
import hust.hai.recoder.Model.UserContacts;
import hust.hai.recoder.Provider.RecordContactsHelper;

import java.util.ArrayList;

public class FilterUserContactsActivity extends BaseActivity {
    private final String TAG = "FilterUserContactsActivity";
    private ListView mListFilterUsers;
    private FilterUserAdapter mAdapter;
    private ArrayList<UserContacts> mFilterUsers = new ArrayList<>();
    private RecordContactsHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.filter_record_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mHelper = new RecordContactsHelper(this);
        mListFilterUsers = (ListView) findViewById(R.id.lvItems);
        mListFilterUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbUser);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    /**
     * Reads the list again, so users added on the contacts or call log screens show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFilterUsers();
    }

    private void loadFilterUsers() {
        mFilterUsers.clear();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor result = db.rawQuery("SELECT name, phone FROM FILTERUSERS ORDER BY _id DESC", null);
        while (result.moveToNext()) {
            mFilterUsers.add(new UserContacts(result.getString(0), result.getString(1)));
        }
        result.close();
        db.close();
        // A new adapter starts with nothing ticked.
        mAdapter = new FilterUserAdapter(this, R.layout.custom_filter_list, mFilterUsers);
        mListFilterUsers.setAdapter(mAdapter);
    }

    private void removeCheckedUsers() {
        SparseBooleanArray checkUser = mAdapter.getArraySelects();
        for (int i = 0; i < mFilterUsers.size(); i++) {
            if (checkUser.get(i)) {
                mHelper.deleteDataFilter(mFilterUsers.get(i));
            }
        }
        loadFilterUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_users, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.enter_called, R.anim.exit_called);
                return true;
            case R.id.add_from_contacts:
                startActivity(new Intent(this, AddByContactsActivity.class));
                return true;
            case R.id.add_from_call_log:
                startActivity(new Intent(this, AddByCallLogActivity.class));
                return true;
            case R.id.remove_checked:
                removeCheckedUsers();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
