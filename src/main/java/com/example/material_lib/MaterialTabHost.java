/*
 * Lays the tabs out in one row and keeps the selected tab's index in a single field that both a
 * tap and setSelectedNavigationItem write. Each tab's position is its index in the list, and a tap
 * compares it with that field: the same tab gets onTabReselected, while another tab first moves
 * the selection, then tells the old tab's listener and then the new one's.
 */
package com.example.material_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of tabs. A tap selects a tab and tells its listener; setSelectedNavigationItem only shows
 * which tab is selected. The first tab added starts selected.
 */
public class MaterialTabHost extends LinearLayout {
    private final ArrayList<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int selected;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        // Width 0 with weight 1 gives every tab an equal share of the row.
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setSelected(tab.position == selected);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab.position == selected) {
                    tab.listener.onTabReselected(tab);
                    return;
                }
                MaterialTab previous = tabs.get(selected);
                setSelectedNavigationItem(tab.position);
                previous.listener.onTabUnselected(previous);
                tab.listener.onTabSelected(tab);
            }
        });
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
    }
}
