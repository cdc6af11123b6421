/*
 * Builds one tab's view, a centred TextView with the tab background, and holds the listener and
 * position that MaterialTabHost fills in and reads when the tab is tapped.
 */
package com.example.material_lib;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import jack.martin.mykeyboard.myphotokeyboard.minion.R;

/**
 * One tab of a MaterialTabHost: a title whose colours tell the selected tab from the others.
 */
public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.tab);
        // The text colour comes from a state list, so it can differ between a selected and an
        // unselected view.
        view.setTextColor(context.getResources().getColorStateList(R.color.tab_text));
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
