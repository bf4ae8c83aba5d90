package telvovan.yemoney.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import telvovan.yemoney.image.ImageLoader;

/** The home slider's pages: one image a path on the server (an empty path leaves its page blank). */
public class SliderAdapter extends PagerAdapter {
    private final Context context;
    private final String[] paths;

    public SliderAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (paths[position] != null && !paths[position].equals("")) {
            new ImageLoader(context).displayImage(AppUtils.baseUrl + paths[position], image);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
