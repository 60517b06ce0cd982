/*
 * Lists MainActivity's saved recordings. A tap opens RecordAudioActivity with the record as JSON
 * and its row position. A long press finds the record's index in MainActivity's full saved list
 * and opens DeleteSelectActivity in saved mode. MainActivity either pushes a filtered list or
 * requests a reload through the callback registered when the view is created.
 */
package hust.hai.recoder.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import hust.hai.recoder.Adapter.RecordInfoAdapter;
import hust.hai.recoder.Contants;
import hust.hai.recoder.DeleteSelectActivity;
import hust.hai.recoder.MainActivity;
import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.R;
import hust.hai.recoder.RecordAudioActivity;

import java.util.ArrayList;
import java.util.List;

public class SaveFileFragment extends Fragment {
    private View mContentView;
    private Context mContext;
    private ListView mListViewSaved;
    /**
     * Read by item clicks and shown by the adapter; reassigned to the filtered list on a query
     * change and otherwise refilled by loadList.
     */
    private ArrayList<RecordInfo> mSaveRecordList= new ArrayList<>();
    private RecordInfoAdapter adapterHistory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.tab_save_record, container, false);
        mContext = getContext();
        // Must come before callback registration, since the callback uses the ListView this sets
        // up.
        setUpListSaveRecord();
        ((MainActivity) getActivity()).addSaveCallBack(mFragmentCallBack);
        return mContentView;
    }

    public void setUpListSaveRecord() {
        mListViewSaved = (ListView)mContentView.findViewById(R.id.lvhistory);
        mListViewSaved.setLongClickable(true);
        mListViewSaved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordInfo mRecordInfo = mSaveRecordList.get(position);
                Intent intent = new Intent(mContext, RecordAudioActivity.class);
                Gson gson = new Gson();
                String myObject = gson.toJson(mRecordInfo);
                intent.putExtra("myObject", myObject);
                // This is the filtered-row index, not the index in MainActivity's full list.
                intent.putExtra("position",position);
                // Launched through the activity, so the activity receives the result for this
                // request code.
                getActivity().startActivityForResult(intent, Contants.REQUEST_PLAY_AUDIO_DELETE_OR_SAVE);
                getActivity().overridePendingTransition(R.anim.enter_calling, R.anim.exit_calling);
            }
        });
        mListViewSaved.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete screen ticks an index of the whole list, so a filtered row's position
                // is swapped for the one its record has there.
                List<RecordInfo> wholeList = ((MainActivity) getActivity()).getListSaveRecord();
                int pressedId = mSaveRecordList.get(position).getId();
                // The loop has no break, so with duplicate ids the last one wins, and with no
                // match the filtered index is kept. For a filter showing only the record at
                // full-list index 5, position goes from 0 to 5.
                for (int i = 0; i < wholeList.size(); i++) {
                    if (wholeList.get(i).getId() == pressedId) {
                        position = i;
                    }
                }
                Intent intent = new Intent(mContext, DeleteSelectActivity.class);
                // False tells the delete screen to work on the saved list.
                intent.putExtra("typeDelete",false);
                intent.putExtra("position",position);
                getActivity().startActivityForResult(intent, Contants.REQUEST_SELECT_AUDIO_DELETE);
                getActivity().overridePendingTransition(R.anim.enter_calling, R.anim.exit_calling);
                // Consuming the long press keeps the tap handler from also firing.
                return true;
            }
        });
        loadList();
    }

    MainActivity.FragmentCallBack mFragmentCallBack = new MainActivity.FragmentCallBack() {
        @Override
        public void onQueryTextChanged(ArrayList<RecordInfo> mList) {
            // Item clicks read this list, so it follows the filtered rows.
            mSaveRecordList = mList;
            // Each filter builds a fresh adapter; setGroup is applied before setAdapter.
            adapterHistory = new RecordInfoAdapter(mContext,R.layout.custom_list_record, mList);
            adapterHistory.setGroup();
            mListViewSaved.setAdapter(adapterHistory);
        }

        @Override
        public void onDataChange() {
            loadList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadList() {
        List<RecordInfo> listSaveRecord = ((MainActivity) getActivity()).getListSaveRecord();
        // A null list from MainActivity leaves the current rows in place.
        if (listSaveRecord != null) {
            // After a filter, this clears and refills the list object the callback passed in,
            // since the field now points at it.
            mSaveRecordList.clear();
            mSaveRecordList.addAll(listSaveRecord);
            adapterHistory = new RecordInfoAdapter(mContext, R.layout.custom_list_record, mSaveRecordList);
            adapterHistory.setGroup();
            mListViewSaved.setAdapter(adapterHistory);
        }
    }
}
