package jack.martin.online;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import jack.martin.mykeyboard.myphotokeyboard.minion.OnlineFragment;

/**
 * The apps that the theme server recommends; a tap opens the app's store page.
 */
public class RecommendedFragment extends OnlineFragment {

    @Override
    protected String listName() {
        return "apps.json";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=" + packages.get(position))));
    }
}
