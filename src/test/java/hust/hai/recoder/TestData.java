/*
 * Helpers shared by the Robolectric tests: a reset of the database helper's singleton, records
 * inserted with a placeholder file, clicks found by a view's text, and a content provider standing
 * in for the device's contacts and call log. resetDatabase must run before
 * RecordContactsHelper.getInstance in a test, and sRows must be set before the provider is
 * queried.
 */
package hust.hai.recoder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helpers: records in the database, taps on views by their text, and the host's contacts and
 * call log.
 */
public class TestData {

    /** The database helper is a process-wide singleton; each test has a new application. */
    public static void resetDatabase() {
        // The next getInstance then builds a helper for the current context.
        ReflectionHelpers.setStaticField(RecordContactsHelper.class, "mInstance", null);
    }

    public static RecordInfo insertRecord(Context context, String name, String phone, String time,
                                          int saved, File folder) throws IOException {
        // 2048 zero bytes give the row a file that exists and is not empty.
        File file = File.createTempFile("call", ".mp3", folder);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        RecordInfo info = new RecordInfo(name, phone, "0:00:05", time, "", file.getPath(), 0);
        info.setSaved(saved);
        RecordContactsHelper.getInstance(context).InsertData(info);
        // The stored id is looked up after the insert and set on info, so callers get a record
        // they can find by id.
        info.setId(RecordContactsHelper.getInstance(context).getIdRecordInfo(info));
        return info;
    }

    /** Clicks the first view under root whose text is the given one, or its clickable row. */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            // From a matching TextView, climbs to the nearest clickable ancestor, or the top view
            // when none is.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // A false click returns false here, and the caller's loop goes on to the next sibling.
            return view.performClick();
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first match in that order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device's contacts and call log: rows of name and number. */
    public static class HostProvider extends ContentProvider {
        /**
         * Static, so it outlives a test; each row is {name, number}.
         */
        public static String[][] sRows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            boolean callLog = CallLog.AUTHORITY.equals(uri.getAuthority());
            // Call log queries always get name and number columns; others keep the caller's
            // projection.
            String[] columns = callLog ? new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER} : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : sRows) {
                // A phone lookup URI ends with the number looked up.
                if (callLog || projection.length == 2 || row[1].equals(uri.getLastPathSegment())) {
                    cursor.addRow(columns.length == 1 ? new Object[]{row[0]} : row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
