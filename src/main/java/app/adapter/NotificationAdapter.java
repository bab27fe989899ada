package app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AdminNotification;

import com.galnofen.igps.R;

import java.util.List;

/**
 * Adapter for the notification list
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private List<AdminNotification> notifications;

    /**
     * context is not stored. The list is kept by reference, so later changes to it need a notify
     * call.
     */
    public NotificationAdapter(Context context, List<AdminNotification> adminNotificationList) {
        this.notifications = adminNotificationList;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        AdminNotification notification = notifications.get(position);
        // A null or empty title or description empties its TextView, which a recycled row may
        // still fill with another notification's text.
        if (notification.title != null && notification.title.length() > 0) {
            holder.titleView.setText(notification.title);
        } else {
            holder.titleView.setText("");
        }

        if (notification.description != null && notification.description.length() > 0) {
            // The flags overload exists only from API 24 (N). Older versions fall back to the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.descriptionView.setText(Html.fromHtml(notification.description, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.descriptionView.setText(Html.fromHtml(notification.description));
            }
            // Needed so that links in the rendered HTML respond to taps.
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.descriptionView.setText("");
        }

        // Every row shows the same launcher icon, whatever the notification is.
        holder.logoView.setImageResource(R.drawable.ic_launcher);

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_notification, parent, false);

        return new NotificationViewHolder(view);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private TextView titleView;
        private TextView descriptionView;

        NotificationViewHolder(View itemView) {
            super(itemView);

            logoView = (ImageView)itemView.findViewById(R.id.imgLogo);
            titleView = (TextView)itemView.findViewById(R.id.txtTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.txtDescription);
        }

    }

}
