/*
 * Handles the save and cancel actions for a finished recording. Save turns the JSON extra back
 * into a RecordInfo, stores it through RecordContactsHelper and shows a toast. Cancel deletes the
 * file named by the path extra.
 */
package hust.hai.recoder.Broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;

import hust.hai.recoder.Contants;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.Provider.RecordContactsHelper;
import hust.hai.recoder.R;
import hust.hai.recoder.Services.RecordService;

import java.io.File;

public class RecordModeReceiver extends BroadcastReceiver {
    RecordContactsHelper helper;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Contants.ACTION_SAVE)){
            helper  = new RecordContactsHelper(context);
            Gson gson = new Gson();
            String myObject = intent.getStringExtra("myObjectInfo");
            // Gson rebuilds the record from the JSON string the sender put under this key.
            RecordInfo mRecordInfo = gson.fromJson(myObject, RecordInfo.class);
            helper.InsertData(mRecordInfo);
            Toast.makeText(context,context.getResources().getString(R.string.saved_success),Toast.LENGTH_SHORT).show();
        } else if(intent.getAction().equals(Contants.ACTION_CANCEL)){
            File del = new File(intent.getStringExtra("pathFile"));
            del.delete();
        }
        // Runs after either branch, and also for any other action, so the recording notification
        // is dismissed in every case.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(RecordService.RECORDING_NOTIFICATION_ID);
    }
}
