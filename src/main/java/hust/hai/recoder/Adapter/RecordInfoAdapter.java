package hust.hai.recoder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hust.hai.recoder.Model.RecordInfo;
import hust.hai.recoder.R;

import java.util.List;

/**
 * Rows of recordings: name, number, time, duration and call direction; with setGroup a day
 * header stands above the first row of each day.
 */
public class RecordInfoAdapter extends ArrayAdapter<RecordInfo> {
    private int mLayout;
    private boolean isGroup = false;

    public RecordInfoAdapter(Context context, int layout, List<RecordInfo> list) {
        super(context, layout, list);
        mLayout = layout;
    }

    public void setGroup() {
        isGroup = true;
    }

    /**
     * The day is the part of the stored time before the comma ("yyyy/MM/dd,HH:mm").
     */
    private String getDay(int position) {
        String time = getItem(position).getTime();
        return time.substring(0, time.indexOf(','));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        RecordInfo info = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.tvHeader);
        // Rows are newest first, so a day starts where it differs from the row above.
        if (isGroup && (position == 0 || !getDay(position).equals(getDay(position - 1)))) {
            header.setText(getDay(position));
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tvPhone)).setText(info.getPhone());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(info.getTime());
        ((TextView) convertView.findViewById(R.id.tvDuration)).setText(info.getDuration());
        ((TextView) convertView.findViewById(R.id.tvCallType)).setText(
                getContext().getResources().getStringArray(R.array.call_type)[info.getCallType()]);
        return convertView;
    }
}
