/*
 * Shows MainActivity's recent recordings in a ListView. A tap serializes the record to JSON and
 * opens RecordAudioActivity. A long press maps the row to its index in MainActivity's full list
 * and opens DeleteSelectActivity. Both screens are started from the host activity, so their
 * results return there, and MainActivity updates this fragment through the registered callback,
 * either with a filtered list or with a reload request.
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

public class RecentFileFragment extends Fragment {
    private final String TAG="RecentFileFragment";
    private View mContentView;
    private Context mContext;
    private ListView mListViewRecent;
    /**
     * Backs both the adapter and the click lookups, so it must match the rows on screen; the
     * filter callback replaces it with the list it is given.
     */
    private ArrayList<RecordInfo> mRecentRecordList= new ArrayList<>();
    private RecordInfoAdapter mFilesAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.tab_recent_record, container, false);
        mContext = getContext();
        // Runs before the callback is registered, so the ListView field is already set by the time
        // the callback uses it.
        setUpRecentList();
        ((MainActivity) getActivity()).addRecentCallBack(mFragmentCallBack);
        return mContentView;
    }

    public void setUpRecentList() {
        mListViewRecent = (ListView)mContentView.findViewById(R.id.lvRecentRecord);
        mListViewRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped index is read from the possibly filtered list, and that same index is
                // sent as position.
                RecordInfo mRecordInfo = mRecentRecordList.get(position);
                Intent intent = new Intent(mContext, RecordAudioActivity.class);
                Gson gson = new Gson();
                String myObject = gson.toJson(mRecordInfo);
                intent.putExtra("myObject", myObject);
                intent.putExtra("position",position);
                // Started from the activity rather than the fragment, so the result comes back to
                // the activity with this request code.
                getActivity().startActivityForResult(intent, Contants.REQUEST_PLAY_AUDIO_DELETE_OR_SAVE);
                getActivity().overridePendingTransition(R.anim.enter_calling, R.anim.exit_calling);
            }
        });
        mListViewRecent.setLongClickable(true);
        mListViewRecent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete screen ticks an index of the whole list, so a filtered row's position
                // is swapped for the one its record has there.
                List<RecordInfo> wholeList = ((MainActivity) getActivity()).getListRecentRecord();
                int pressedId = mRecentRecordList.get(position).getId();
                // The loop has no break, so the last matching id wins; if none matches, position
                // keeps its filtered value. Example: a one-row filter showing the record at index
                // 3 of the full list turns position 0 into 3.
                for (int i = 0; i < wholeList.size(); i++) {
                    if (wholeList.get(i).getId() == pressedId) {
                        position = i;
                    }
                }
                Intent intent = new Intent(mContext, DeleteSelectActivity.class);
                // True marks a delete from the recent list.
                intent.putExtra("typeDelete",true);
                intent.putExtra("position",position);
                getActivity().startActivityForResult(intent, Contants.REQUEST_SELECT_AUDIO_DELETE);
                getActivity().overridePendingTransition(R.anim.enter_calling, R.anim.exit_calling);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        loadList();
    }

    MainActivity.FragmentCallBack mFragmentCallBack = new MainActivity.FragmentCallBack() {
        @Override
        public void onQueryTextChanged(ArrayList<RecordInfo> mList) {
            // Item clicks read this list, so it follows the filtered rows.
            mRecentRecordList = mList;
            // A new adapter is built for every filter, and setGroup runs before it is attached.
            mFilesAdapter = new RecordInfoAdapter(mContext,R.layout.custom_list_record, mList);
            mFilesAdapter.setGroup();
            mListViewRecent.setAdapter(mFilesAdapter);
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
        List<RecordInfo> listRecentRecord = ((MainActivity) getActivity()).getListRecentRecord();
        // If MainActivity has no list yet, the rows on screen stay unchanged.
        if (listRecentRecord != null) {
            // Clears and refills whichever list object the field holds; after a filter, that is
            // the one the callback passed in.
            mRecentRecordList.clear();
            mRecentRecordList.addAll(listRecentRecord);
            mFilesAdapter = new RecordInfoAdapter(mContext, R.layout.custom_list_record, mRecentRecordList);
            mFilesAdapter.setGroup();
            mListViewRecent.setAdapter(mFilesAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
