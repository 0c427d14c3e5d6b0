/*
 * Looks up the four views of an item_subscriber row once when the holder is made, so
 * SubscriberAdapter can fill a row on every bind without searching the view tree again.
 */
package app.adapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

/** One subscriber row: initials, name, login and its radio button. */
public final class SubscriberHolder extends RecyclerView.ViewHolder {
    public final TextView initials;
    public final TextView name;
    public final TextView login;
    public final RadioButton radio;

    public SubscriberHolder(View itemView) {
        super(itemView);
        initials = itemView.findViewById(R.id.tv_avatar);
        name = itemView.findViewById(R.id.itemNameField);
        login = itemView.findViewById(R.id.webLogin);
        radio = itemView.findViewById(R.id.radioItem);
    }
}
