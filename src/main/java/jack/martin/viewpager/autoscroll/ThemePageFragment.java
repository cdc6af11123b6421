/*
 * setData must run before the view is created, since onCreateView reads the preview URL, index and
 * pack name. The image loader fetches the preview into a new ImageView. Its listener calls
 * OnlineViewPagerActivity.dismissProgress on both success and failure, so a failed image doesn't
 * leave the dialog open.
 */
package jack.martin.viewpager.autoscroll;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jack.martin.mykeyboard.myphotokeyboard.minion.OnlineViewPagerActivity;

/**
 * One preview page of a theme pack. Once its image has loaded or failed, the loading dialog closes.
 */
public class ThemePageFragment extends Fragment {
    String previewUrl;
    int index;
    String packName;

    public void setData(String previewUrl, int index, String packName) {
        this.previewUrl = previewUrl;
        this.index = index;
        this.packName = packName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        // The description counts from 1, so index 0 of pack P reads "P 1".
        image.setContentDescription(packName + " " + (index + 1));
        // Loading is asynchronous: the view is returned at once and the image shows later.
        ImageLoader.getInstance().displayImage(previewUrl, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                OnlineViewPagerActivity.dismissProgress();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                OnlineViewPagerActivity.dismissProgress();
            }
        });
        return image;
    }
}
