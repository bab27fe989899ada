/*
 * Shows a fixed help list that pairs twelve icons with twelve text resources. onCreate inflates
 * the FAQ layout into the inherited contentWrapper, sets the header title, hides the refresh
 * button and makes the back button finish the activity, then hands both arrays to FaqAdapter.
 */
package com.galnofen.igps.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FaqAdapter;

import com.galnofen.igps.R;
import com.galnofen.igps.base.BaseActivity;
import com.galnofen.igps.util.CrashHandler;

public class Activity_FAQ extends BaseActivity {

    private RecyclerView recyclerView;
    private FaqAdapter faqAdapter;
    private String[] faqTitles;

    /**
     * A separate BaseActivity object used only to hold the header view references; the views
     * themselves come from this activity's findViewById.
     */
    private final BaseActivity headerBar = new BaseActivity();

    /**
     * Twelve drawable ids, the same count as the entries filled into faqTitles below; FaqAdapter
     * receives both arrays together.
     */
    int[] iconIds = {R.drawable.ic_action_battory, R.drawable.ic_action_nobattory, R.drawable.icon_gps, R.drawable.icon_disgps,
            R.drawable.icon_eng, R.drawable.icon_diseng, R.drawable.ic_graph, R.drawable.icon_nearby, R.drawable.ic_ac, R.drawable.ic_disac,
            R.drawable.ic_action_share, R.drawable.ic_location_off};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating into contentWrapper with attach set to true places the FAQ layout inside the
        // base layout, so the findViewById calls below find its views.
        inflater.inflate(R.layout.activity_faq, contentWrapper, true);

        // Replaces the default handler for all threads in the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Activity_FAQ"));

        recyclerView = (RecyclerView) findViewById(R.id.rv_faq);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        headerBar.headerLogo = (TextView) findViewById(R.id.header_logo);
        headerBar.headerLogo.setVisibility(View.VISIBLE);
        headerBar.headerLogo.setText("FAQ");

        headerBar.refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        // INVISIBLE hides the refresh button but keeps its space in the header.
        headerBar.refreshButton.setVisibility(View.INVISIBLE);

        headerBar.backButton = (ImageButton) findViewById(R.id.back_btn);
        headerBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Twelve slots, one per icon; the index order here is the order passed to the adapter.
        faqTitles = new String[12];

        faqTitles[0] = getResources().getString(R.string.batteryondetail);

        faqTitles[1] = getResources().getString(R.string.batteryoffdetail);

        faqTitles[2] = getResources().getString(R.string.locationondetail);

        faqTitles[3] = getResources().getString(R.string.locationoffdetail);

        faqTitles[4] = getResources().getString(R.string.engineondetail);

        faqTitles[5] = getResources().getString(R.string.engineoffndetail);

        faqTitles[6] = getResources().getString(R.string.pickupchartdetail);

        faqTitles[7] = getResources().getString(R.string.nearbyicondetail);

        faqTitles[8] = getResources().getString(R.string.acondetail);

        faqTitles[9] = getResources().getString(R.string.acoffdetail);

        faqTitles[10] = getResources().getString(R.string.share_location);

        faqTitles[11] = getResources().getString(R.string.location_off_detail);

        faqAdapter = new FaqAdapter(this, faqTitles, iconIds);
        recyclerView.setAdapter(faqAdapter);

    }
}
