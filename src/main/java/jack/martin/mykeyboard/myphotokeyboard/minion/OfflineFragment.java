package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jack.martin.online.OnlineSubThemeActivity;

/**
 * The theme folders on the device: this app's own "themes", then the keyboard app's static themes
 * and its numbered folders (names that start with a digit), when the keyboard app is installed.
 */
public class OfflineFragment extends Fragment implements AdapterView.OnItemClickListener {
    final ArrayList<String> folders = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        folders.clear();
        folders.add("themes");
        try {
            for (String entry : getActivity().getPackageManager()
                    .getResourcesForApplication(getString(R.string.master_app_package)).getAssets().list("")) {
                // some asset managers list the files under the folders: keep each folder once
                String name = entry.split("/")[0];
                if (!folders.contains(name) && (name.equals("staticTheme")
                        || (!name.isEmpty() && Character.isDigit(name.charAt(0))))) {
                    folders.add(name);
                }
            }
        } catch (Exception e) {
            // without the keyboard app only the app's own folder is listed
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, folders));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String folder = folders.get(position);
        if (position == 0) {
            startActivity(new Intent(getActivity(), SubThemeActivity.class).putExtra("folderName", folder));
        } else {
            startActivity(new Intent(getActivity(), OnlineSubThemeActivity.class).putExtra("isMaster", true)
                    .putExtra("isStatic", folder.equals("staticTheme")).putExtra("folderName", folder));
        }
    }
}
