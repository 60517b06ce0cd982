/*
 * Keeps an SQLite database with two tables: RECORDCONTACTS, one row per recording (name, phone,
 * duration, time, notes, path, call type, saved flag), and FILTERUSERS, a list of names and phone
 * numbers matched by phone. Most methods open the database, run one insert, update, delete or
 * query, close the handle and return a count, id, flag or RecordInfo. Rows are found either by _id
 * or by exact phone-string match. One helper can be shared through the synchronized getInstance,
 * though the constructor is public as well.
 */
package hust.hai.recoder.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Model.UserContacts;

public class RecordContactsHelper extends SQLiteOpenHelper {
    // database name
    private static final String DATABASE_NAME = "RECORDCONTACTS.db";
    // database version
    private static final int VERSION = 2;

    // database instance, singleton
    private static RecordContactsHelper mInstance;

    private final String TAG = this.getClass().getSimpleName();

    public RecordContactsHelper(Context context) {

        super(context, DATABASE_NAME, null, VERSION);

    }


    // We do those at the first create
    @Override
    public void onCreate (SQLiteDatabase sqld ) {

        // selectRecordInfo reads columns by position, so this column order (_id, name, phone,
        // duration, time, notes, path, calltype, saved) must stay in step with the indices used
        // there.
        String sql = "CREATE TABLE if not exists RECORDCONTACTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "phone TEXT, "
                + "duration TEXT, "
                + "time TEXT, "
                + "notes TEXT, "
                + "path TEXT, "
                + "calltype INTERGER, "
                + "saved INTERGER);";
        sqld.execSQL(sql);

        // FILTERUSERS holds the filtered numbers checked by isCheckUser and isBlackList.
        String sql1 = "CREATE TABLE if not exists FILTERUSERS (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "phone TEXT);";

        sqld.execSQL(sql1);
    }
    public int getCount() {

        SQLiteDatabase sqd = getWritableDatabase();
        // Only the row count is used, so the ORDER BY does not change the result; an empty table
        // gives 0.
        Cursor cursor = sqd.rawQuery("SELECT _id FROM RECORDCONTACTS ORDER BY _id DESC", null);
        int ret = cursor.getCount();
        sqd.close();
        cursor.close();
        return ret;
    }
    public void InsertData(RecordInfo recordInfo) {

        SQLiteDatabase sqd = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", recordInfo.getName());
        values.put("phone", recordInfo.getPhone() );
        values.put("notes", recordInfo.getNotes());
        values.put("path", recordInfo.getPath());
        values.put("duration", recordInfo.getDuration());
        values.put("time", recordInfo.getTime());
        values.put("calltype",recordInfo.getCallType());
        values.put("saved",recordInfo.getSaved());

        // The nullColumnHack argument matters only for an empty ContentValues, and eight keys are
        // always put above.
        sqd.insert("RECORDCONTACTS", "notes", values);

        sqd.close();
    }

    public void insertDataFilter(UserContacts userContacts) {

        SQLiteDatabase sqd = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", userContacts.getName());
        values.put("phone", userContacts.getPhone() );
        sqd.insert("FILTERUSERS", "phone", values);

        sqd.close();
    }

    public boolean deleteDataFilter(UserContacts userContacts){
        SQLiteDatabase sqd = getWritableDatabase();
        // Every filter row with this phone is removed, and the result is true if at least one was;
        // concatenating with "" turns a null phone into the text "null".
        boolean deleteSuccessful = sqd.delete("FILTERUSERS", "phone = ?", new String[] {"" + userContacts.getPhone()}) > 0;
        sqd.close();
        return deleteSuccessful;
    }
    public boolean isCheckUser(UserContacts userContacts) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT _id from FILTERUSERS where phone=?";
        String value;
        // getPhone must not be null, since equals is called on it; an empty phone makes the name
        // be looked up in the phone column instead.
        if (userContacts.getPhone().equals("")) {
            value = "" + userContacts.getName();
        } else {
            value = "" + userContacts.getPhone();
        }

        Cursor cur = db.rawQuery(query, new String[] {value});

        boolean isExist = false;
        if (cur.getCount() > 0) {
            isExist = true;
        }
        cur.close();
        db.close();

        return isExist;
    }

    public boolean isBlackList(String phone){
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT _id from FILTERUSERS where phone=?";
        // The match is an exact string comparison, so the same number written as "+84 912..." and
        // "0912..." counts as two different entries.
        Cursor cur = db.rawQuery(query, new String[] {"" + phone});


        boolean isExist = false;
        if (cur.getCount() > 0) {
            isExist = true;
        }
        cur.close();
        db.close();

        return isExist;
    }

    public void updateData(RecordInfo recordInfo) {
        SQLiteDatabase sqd = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", recordInfo.getName());
        values.put("phone", recordInfo.getPhone());
        values.put("notes", recordInfo.getNotes());
        values.put("path", recordInfo.getPath());
        values.put("duration", recordInfo.getDuration());
        values.put("time", recordInfo.getTime());
        values.put("calltype",recordInfo.getCallType());
        values.put("notes", recordInfo.getNotes());

        values.put("saved",recordInfo.getSaved());

        // Only the row whose _id equals the record's id is changed; if no row matches, nothing is
        // written.
        sqd.update("RECORDCONTACTS", values, "_id=" + recordInfo.getId(), null);

        sqd.close();
    }
    public void updateNameContactByPhoneNumber(String contactName, String phonenumber) {
        SQLiteDatabase sqd = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", contactName);

        // Rows that already carry this name are excluded, so the logged count is the number
        // actually renamed: with three rows for a number, one already named, the result is 2.
        int update = sqd.update("RECORDCONTACTS", values,
                "phone = ? AND NOT name = ?", new String[] {"" + phonenumber, "" + contactName});

        Log.d(TAG, "updateNameContactByPhoneNumber result: " + update);

        sqd.close();
    }
    public boolean deleteAudioInfo (RecordInfo recordInfo){
        SQLiteDatabase sqd = getWritableDatabase();
        // Returns true only if a row with this _id existed and was removed.
        boolean deleteSuccessful = sqd.delete("RECORDCONTACTS", "_id = ?", new String[] {"" + recordInfo.getId()}) > 0;
        sqd.close();
        return deleteSuccessful;
    }

    public int getIdRecordInfo(RecordInfo recordInfo){
        int id = 0;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT _id from RECORDCONTACTS where phone=?";
        // With several recordings for one phone and no ORDER BY, which matching row comes first is
        // not fixed; 0 is returned when none match, and AUTOINCREMENT ids start at 1.
        Cursor cur = db.rawQuery(query, new String[] {"" + recordInfo.getPhone()});
        if (cur != null && cur.moveToFirst()) {
            id = cur.getInt(0);
        }
        db.close();
        if (cur != null) cur.close();
        return id;
    }
    //Select by id
    public RecordInfo selectRecordInfo(int id){
        SQLiteDatabase sqd = getReadableDatabase();
        RecordInfo recordInfo = new RecordInfo();

        // Indices 1 to 7 map to name, phone, duration, time, notes, path and calltype; saved is
        // not read, and an unknown id returns an empty RecordInfo, never null.
        Cursor cursor = sqd.rawQuery("SELECT * FROM RECORDCONTACTS WHERE _id=" + id, null);
        if (cursor.moveToNext()) {
            recordInfo = new RecordInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),cursor.getInt(7));
            recordInfo.setId(id);
        }
        cursor.close();
        return recordInfo;
    }
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion){}

    /**
     * Synchronized so that two threads calling it first still create only one helper, built with
     * whichever context arrives first.
     */
    public static synchronized RecordContactsHelper getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new RecordContactsHelper(context);
        }
        return mInstance;

    }
}
