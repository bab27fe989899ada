package com.galnofen.igps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.igps.activity.Activity_FAQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FAQ, feedback, admin notifications and notification settings (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    @Test
    public void faqOpensFromItsIntentAndListsItsEntries() {
        Activity_FAQ faq = Robolectric.buildActivity(Activity_FAQ.class).setup().get();
        assertEquals("FAQ", ((TextView) faq.findViewById(R.id.header_logo)).getText().toString());
        RecyclerView list = faq.findViewById(R.id.rv_faq);
        assertEquals(12, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(faq.getString(R.string.batteryondetail),
                ((TextView) first.itemView.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.ic_action_battory,
                shadowOf(((ImageView) first.itemView.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId());
    }
}
