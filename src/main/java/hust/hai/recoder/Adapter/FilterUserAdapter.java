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

import hust.hai.recoder.Model.UserContacts;
import hust.hai.recoder.R;

import java.util.ArrayList;

/**
 * Rows of users (name and number) with a checkbox; the ticked positions are kept in a
 * SparseBooleanArray that the row checkbox writes.
 */
public class FilterUserAdapter extends ArrayAdapter<UserContacts> {
    private int mLayout;
    private SparseBooleanArray mArraySelects = new SparseBooleanArray();

    public FilterUserAdapter(Context context, int layout, ArrayList<UserContacts> list) {
        super(context, layout, list);
        mLayout = layout;
    }

    public SparseBooleanArray getArraySelects() {
        return mArraySelects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        UserContacts user = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.tvPhone)).setText(user.getPhone());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbUser);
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
