/*
 * Lists alert settings (Tally items), each with a name and a toggle, and sends each toggle tap to
 * a SOAP service off the main thread. On bind, enabledIds is brought in line with the item's
 * isActive, and the toggle is set from that list. A tap flips isActive and starts
 * SetAlertRightsTask with the action name and a request built from ids read from AppPreferences.
 * The reply is checked on the main thread, and an empty reply opens the internet error screen.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.R;
import com.galnofen.igps.activity.InternetErrorActivity;

import app.model.Tally;
import app.network.SoapClient;
import app.network.SoapRequestBuilder;
import app.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter2 extends
        RecyclerView.Adapter<NotificationAdapter2.NotificationViewHolder> {

    private final AppPreferences session;
    /**
     * One builder and one client serve every task this adapter starts.
     */
    private final SoapRequestBuilder requestBuilder = new SoapRequestBuilder();
    private final SoapClient serviceClient = new SoapClient();
    private List<Tally> notifications;
    private final Context context;
    /**
     * Ids (the string form of Tally.alertId) of alerts currently on. Kept in step with each item's
     * isActive flag.
     */
    private final List<String> enabledIds;

    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        private ToggleButton alertToggle;
        private TextView detailView;

        NotificationViewHolder(View v) {
            super(v);
            alertToggle = (ToggleButton) v
                    .findViewById(R.id.toggleNotificationSettings);
            detailView = (TextView) v
                    .findViewById(R.id.txtNotificationDetail);
        }
    }

    public NotificationAdapter2(Context context, List<Tally> items) {
        this.context = context;
        notifications = items;
        enabledIds = new ArrayList<String>();
        session = new AppPreferences(context);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_notification, viewGroup, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Tally noti = notifications.get(position);

        // isActive == 1 means enabled. Rebuilds the id list from the model on every bind.
        if (noti.isActive == 1) {
            // Ids are kept as strings, so contains and remove compare by value, not by Integer
            // identity.
            if (!enabledIds.contains(String.valueOf(noti.alertId)))
                enabledIds.add((String.valueOf(noti.alertId)));
        } else {
            if (enabledIds.contains(String.valueOf(noti.alertId)))
                enabledIds.remove(String.valueOf(noti.alertId));
        }

        holder.detailView.setText(noti.alertName);
        holder.alertToggle.setChecked(false);
        holder.alertToggle.setTag(Integer.valueOf(position));

        // enabledIds was just synced for this item, so the checked state matches isActive at bind
        // time.
        if (enabledIds.contains(String.valueOf(noti.alertId))) {
            holder.alertToggle.setChecked(true);
        } else {
            holder.alertToggle.setChecked(false);
        }

        holder.alertToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips isActive: 1 becomes 0 and 0 becomes 1. Here the id list is updated from the
                // old value, so after a tap it reflects the previous state until the next bind.
                if (noti.isActive == 1) {
                    if (!enabledIds.contains(String.valueOf(noti.alertId)))
                        enabledIds.add((String.valueOf(noti.alertId)));
                    noti.isActive = 0;
                } else {
                    if (enabledIds.contains(String.valueOf(noti.alertId)))
                        enabledIds.remove(String.valueOf(noti.alertId));
                    // The request below carries the new value. For example, an alert at 1 is sent
                    // as 0.
                    noti.isActive = 1;
                }
                // Sends the changed alert right to the server
                new SetAlertRightsTask()
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                "Set_GCMAlertRights",
                                requestBuilder.setAlertRights(
                                        session.getAndroidId(),
                                        session.getCompanyId(), session.getBranchId(),
                                        session.getBranchUserId(),
                                        noti.alertId,
                                        noti.isActive));
            }
        });
    }

    /**
     * params[0] is the SOAP action name and params[1] the request body, both passed to
     * sendSoapRequest.
     */
    class SetAlertRightsTask extends AsyncTask<String, Void, String> {

        String actionName;

        @Override
        protected String doInBackground(String... params) {
            // The action name is saved in a field so onPostExecute, which runs on the main thread,
            // can branch on it.
            actionName = params[0];
            return serviceClient.sendSoapRequest(params[0],
                    params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply is taken as a failed call and opens InternetErrorActivity using the
            // adapter's context.
            if (result.equals("")) {
                Intent intt = new Intent(context,
                        InternetErrorActivity.class);
                context.startActivity(intt);
            } else {
                if (actionName.equals("Set_GCMAlertRights")) {
                }
            }
        }
    }
}
