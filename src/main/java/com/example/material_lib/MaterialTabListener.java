/*
 * Tap callbacks from MaterialTabHost: selecting, reselecting or leaving a tab.
 */
package com.example.material_lib;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
