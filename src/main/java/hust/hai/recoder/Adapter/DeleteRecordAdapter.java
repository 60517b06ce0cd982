package hust.hai.recoder.Adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.R;

import java.util.ArrayList;

/**
 * Rows of recordings with a checkbox; the ticked positions are kept in a SparseBooleanArray that
 * the row checkbox writes.
 */
public class DeleteRecordAdapter extends ArrayAdapter<RecordInfo> {
    private int mLayout;
    private SparseBooleanArray mArraySelects = new SparseBooleanArray();

    public DeleteRecordAdapter(Context context, int layout, ArrayList<RecordInfo> list) {
        super(context, layout, list);
        mLayout = layout;
    }

    public void setChecked(int position, boolean checked) {
        mArraySelects.put(position, checked);
    }

    public void setCheckAll(boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            mArraySelects.put(i, checked);
        }
    }

    public SparseBooleanArray getArraySelects() {
        return mArraySelects;
    }

    public int size() {
        return getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        RecordInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(info.getTime());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbDelete);
        // The listener is dropped while a reused row takes this position's state.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mArraySelects.get(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mArraySelects.put(position, isChecked);
            }
        });
        return convertView;
    }
}
