/*
 * Binds each path in themes to a theme_row view, decoding its image from the app's assets on every
 * getView and showing the mark when select-all is on or the path equals selectedTheme. The two
 * setters change that state and redraw the list through notifyDataSetChanged. Subclasses can
 * replace showImage to read images from elsewhere and can reuse decodeAsset.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists theme images of this app's assets, given as file:///android_asset/ paths. The selected
 * theme, or every theme while select-all is on, shows a mark.
 */
public class ThemeAdapter extends BaseAdapter {
    protected final Context context;
    private final ArrayList<String> themes;
    private String selectedTheme;
    private boolean selectAll;

    public ThemeAdapter(Context context, ArrayList<String> themes, String selectedTheme, boolean selectAll) {
        this.context = context;
        this.themes = themes;
        this.selectedTheme = selectedTheme;
        this.selectAll = selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        notifyDataSetChanged();
    }

    /** Picking one theme ends select-all. */
    public void setSelectedTheme(String selectedTheme) {
        this.selectedTheme = selectedTheme;
        this.selectAll = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index, so an id follows the position, not the theme.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so each call sets both the image and the mark's visibility
        // anew.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.theme_row, parent, false);
        showImage((ImageView) row.findViewById(R.id.themeImage), position);
        boolean marked = selectAll || themes.get(position).equals(selectedTheme);
        // INVISIBLE rather than GONE keeps the mark's space, so rows don't shift when the
        // selection moves.
        row.findViewById(R.id.themeMark).setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    protected void showImage(ImageView view, int position) {
        view.setImageBitmap(decodeAsset(context.getAssets(),
                themes.get(position).replace("file:///android_asset/", "")));
    }

    /** The image at that asset path, or null when it can't be read. */
    protected static Bitmap decodeAsset(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
