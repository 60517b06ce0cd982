/*
 * Lets the user tick contacts from the list held by CallRecorderApplication and store the ticked
 * ones through RecordContactsHelper. A row click toggles its checkbox, re-reads the adapter's
 * selection array into checkUser, and shows the ok menu item only while at least one row is
 * ticked. Choosing ok runs addFilterUser, which walks that array by position and closes the
 * screen.
 */
package hust.hai.recoder;

import android.os.Bundle;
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
import hust.hai.recoder.Base.CallRecorderApplication;
import hust.hai.recoder.Model.UserContacts;
import hust.hai.recoder.Provider.RecordContactsHelper;

import java.util.ArrayList;

public class AddByContactsActivity extends BaseActivity {

    private ListView lvFilterUsers;
    private FilterUserAdapter adapter;
    private ArrayList<UserContacts> listUser;
    private RecordContactsHelper helper;
    private SparseBooleanArray checkUser;
    private MenuItem ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_common);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the Up arrow is enabled only when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter is given this shared list itself, so adapter positions match the indices
        // addFilterUser reads from listUser.
        listUser = CallRecorderApplication.getInstance().getListContacts();

        helper = new RecordContactsHelper(this);
        lvFilterUsers = (ListView) findViewById(R.id.lvItems);
        adapter = new FilterUserAdapter(this, R.layout.custom_filter_list, listUser);
        lvFilterUsers.setAdapter(adapter);
        lvFilterUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isAnyChecked = false;
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbUser);
                // Flipping the checkbox before reading getArraySelects makes the selection array
                // include this click.
                checkBox.setChecked(!checkBox.isChecked());
                checkUser = adapter.getArraySelects();

                // Stops at the first ticked position; isAnyChecked is true when any row is selected.
                for (int i = 0; i < listUser.size(); i++) {
                    if (checkUser.get(i)) {
                        isAnyChecked = true;
                        break;
                    }
                }

                if (isAnyChecked) {
                    ok.setVisible(true);
                } else {
                    ok.setVisible(false);
                }
            }
        });
    }

    public void addFilterUser() {
        for (int i = 0; i < listUser.size(); i++) {
            // Positions index into listUser; a ticked user is inserted only when
            // helper.isCheckUser returns false, otherwise it is skipped.
            if (checkUser.get(i)) {
                UserContacts user = listUser.get(i);
                if (!helper.isCheckUser(user)) {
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
        ok = menu.findItem(R.id.ok);
        // Starts hidden because no row is ticked yet; the click handler shows it once something is
        // selected.
        ok.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up closes the screen without saving anything and plays the
                // enter_called/exit_called transition.
                finish();
                overridePendingTransition(R.anim.enter_called, R.anim.exit_called);
                return true;
            case R.id.ok:
                addFilterUser();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
