/*
 * A click listener that stores a Session, an ImageView and an ItemBindListener. On each click it
 * passes the stored Session and image to onStoppageClick. StoppageViewHolder.bindItem creates one
 * for each bound row.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import app.model.Session;

final class StoppageItemClickListener implements View.OnClickListener {
    final StoppageReportAdapter.ItemBindListener stoppageListener;
    final Session item;
    final ImageView imageView;

    StoppageItemClickListener(StoppageReportAdapter.ItemBindListener stoppageListener, Session item, ImageView imageView) {
        this.stoppageListener = stoppageListener;
        this.item = item;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View v) {
        this.stoppageListener.onStoppageClick(this.item, this.imageView);
    }
}
