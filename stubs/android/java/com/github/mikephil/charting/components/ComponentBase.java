// Stand-in for MPAndroidChart (not served by any registry): what every chart part shares.
// Nothing is drawn, so these settings are accepted and unused.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
