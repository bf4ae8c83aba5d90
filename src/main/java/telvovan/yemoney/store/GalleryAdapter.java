/*
 * Shows local image files, given as file paths, one per row, each decoded from disk and scaled to
 * a 300 by 300 bitmap as it is bound. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package telvovan.yemoney.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import telvovan.yemoney.R;

public class GalleryAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<String> paths;
    private LayoutInflater inflater;

    public GalleryAdapter(Context context,ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with no parent, so its root layout params are not applied from a
            // parent.
            vi = inflater.inflate(R.layout.img_item_gallery, null);
            holder.image = (ImageView) vi.findViewById(R.id.imgItem);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image view's id is replaced by the row position, so the view is reached through the
        // holder, not by R.id.imgItem.
        holder.image.setId(position);

        try {
            // BitmapFactory.decodeFile returns null for an unreadable file, and the size calls on
            // null then throw. The catch, which takes any Throwable including OutOfMemoryError,
            // clears the image.
            Bitmap bm = BitmapFactory.decodeFile(paths.get(position));
            bm.getHeight();
            bm.getWidth();
            // resize
            Bitmap scaled = Bitmap.createScaledBitmap(bm, 300, 300, true);
            holder.image.setImageBitmap(scaled);
            holder.image.setAdjustViewBounds(true);
        }catch(Throwable t){
            holder.image.setImageBitmap(null);
        }

        holder.position = position;

        return vi;
    }

    private class ViewHolder {
        ImageView image;
        int position;
    }

}
