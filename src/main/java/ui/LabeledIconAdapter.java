package ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import app.session.LabeledIcon;
import app.session.PhoneNumber;

import java.util.List;

/**
 * The numbers of a contact to choose from, each with the icon of its kind. An item is given to
 * the click listener as a PhoneNumber of that number.
 */
public final class LabeledIconAdapter extends BaseAdapter {
    public final Activity activity;
    public final List<LabeledIcon> items;

    public LabeledIconAdapter(Activity activity, List<LabeledIcon> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return new PhoneNumber(items.get(position).label, "", false, false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_labeled_icon, parent, false);
        LabeledIcon item = items.get(position);
        ((TextView) row.findViewById(R.id.labeled_icon_text)).setText(item.label);
        ((ImageView) row.findViewById(R.id.labeled_icon_image)).setImageDrawable(item.icon);
        return row;
    }
}
