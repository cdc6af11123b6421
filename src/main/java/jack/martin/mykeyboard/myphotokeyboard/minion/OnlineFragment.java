/*
 * Shows a list that starts empty and fills once LoadListTask has fetched the JSON array at the
 * theme server URL plus listName(). Each element of that array gives a name for a row and a
 * package. The two lists stay aligned by index, which onItemClick uses to pick the package and the
 * name of the tapped row. Subclasses change the list file through listName and the tap through
 * onItemClick.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

import jack.martin.online.OnlineSubThemeActivity;

/**
 * The theme packs that the theme server lists. An installed pack opens its themes, another one its
 * previews.
 */
public class OnlineFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * names and packages are filled together in onPostExecute, so index i of each belongs to the
     * same item.
     */
    protected final ArrayList<String> names = new ArrayList<String>();
    protected final ArrayList<String> packages = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    /** The list's file on the theme server. */
    protected String listName() {
        return "packs.json";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The adapter shows names itself, so clearing and refilling it and then calling
        // notifyDataSetChanged updates the list.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        new LoadListTask().execute(getString(R.string.theme_server_url) + listName());
        return list;
    }

    /** Off the main thread, with MainActivity's progress bar shown; a failed load lists nothing. */
    class LoadListTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            MainActivity.instance.showProgress();
        }

        @Override
        protected JSONArray doInBackground(String... url) {
            try {
                // ThemeListLoader.read throws on any status other than 200, so an error page never
                // reaches the parser.
                return new JSONArray(ThemeListLoader.read(new URL(url[0])));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray list) {
            MainActivity.instance.hideProgress();
            names.clear();
            packages.clear();
            // A null list leaves both lists empty; optString gives an empty string for a missing
            // key, so {"name":"A"} adds a row A with package "".
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                names.add(item.optString("name"));
                packages.add(item.optString("package"));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String pack = packages.get(position);
        Intent intent;
        try {
            // getPackageInfo throws NameNotFoundException when the pack isn't installed, and that
            // picks the previews screen instead.
            getActivity().getPackageManager().getPackageInfo(pack, 0);
            intent = new Intent(getActivity(), OnlineSubThemeActivity.class).putExtra("folderName", pack);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(getActivity(), OnlineViewPagerActivity.class)
                    .putExtra("packName", pack).putExtra("themeName", names.get(position));
        }
        startActivity(intent);
    }
}
