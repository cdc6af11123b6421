/*
 * Gives ThemeAdapter the theme paths of its ThemeItems, so the rows, marks and selection work as
 * they do there, and overrides only showImage. It looks up the other package's Resources once, in
 * the constructor, and decodes each image and background from that package's assets on each bind.
 */
package jack.martin.online;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;

import jack.martin.mykeyboard.myphotokeyboard.minion.ThemeAdapter;
import jack.martin.mykeyboard.myphotokeyboard.minion.ThemeItem;

/**
 * The theme list of OnlineSubThemeActivity: rows as in ThemeAdapter, each image read from the
 * assets of another package (the keyboard app or a theme pack), over its background where it has one.
 */
public class AdHelper extends ThemeAdapter {
    private final ArrayList<ThemeItem> items;
    private Resources resources;

    public AdHelper(Context context, ArrayList<ThemeItem> items, String selectedTheme, boolean selectAll,
                    String packageName, boolean staticTheme) {
        super(context, themePaths(items), selectedTheme, selectAll);
        this.items = items;
        try {
            resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // With the package missing, every row shows no image instead of failing.
            resources = null;
        }
    }

    private static ArrayList<String> themePaths(ArrayList<ThemeItem> items) {
        ArrayList<String> paths = new ArrayList<String>();
        for (ThemeItem item : items) {
            paths.add(item.themePath);
        }
        return paths;
    }

    @Override
    protected void showImage(ImageView view, int position) {
        if (resources == null) {
            view.setImageBitmap(null);
            return;
        }
        ThemeItem item = items.get(position);
        view.setImageBitmap(decodeAsset(resources.getAssets(), item.themePath));
        // The background is cleared when there is none, since a recycled row may still carry the
        // previous item's background.
        view.setBackground(item.backgroundPath == null ? null
                : new BitmapDrawable(resources, decodeAsset(resources.getAssets(), item.backgroundPath)));
    }
}
