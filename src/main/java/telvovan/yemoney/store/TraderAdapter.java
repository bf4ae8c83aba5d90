/*
 * Lists traders, each a map of string fields, as rows with the name, address from "notes", a
 * picture, and a rating reduced to its integer part. Child views are cached in a ViewHolder kept
 * in the row's tag. Tapping a row opens ProductsActivity for that trader: the category id is
 * empty, the title and path are built from the trader's name, and the client id is passed as
 * traderid.
 */
package telvovan.yemoney.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.CacheDbHelper;

/**
 * getView reads path_img without a null check, so every row map must carry it.
 */
public class TraderAdapter extends ArrayAdapter<HashMap<String, String>> {

    private ArrayList<HashMap<String, String>> items = null;
    private Context context;
    private int layoutId;
    private Typeface iconFont;
    private ImageLoader imageLoader;
    private CacheDbHelper cacheDb;

    /**
     * The font, image loader and cache helper are created once per adapter rather than per row.
     */
    public TraderAdapter(Context context, int textViewResourceId,
                         ArrayList<HashMap<String, String>> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.layoutId = textViewResourceId;
        this.items = items;
        cacheDb = new CacheDbHelper(context);
        iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        imageLoader = new ImageLoader(this.context);
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        HashMap<String, String> map = items.get(position);
        ViewHolder holder;
        // The context is cast to Activity to inflate a new row, so it must be one.
        if (convertView == null) {
            if (convertView == null) {
                // inflate the layout
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);
            }
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.vote = (TextView) convertView.findViewById(R.id.vote);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.address = (TextView) convertView.findViewById(R.id.address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // clientId is captured as final for the row's click listener.
        final String clientId = map.get("client_id");
        holder.name.setText( map.get("name_f"));

        String path_img = map.get("path_img");
        String address = map.get("notes");
        // The notes value is shown after the address prefix; string concatenation turns a null
        // into "null".
        holder.address.setText("العنوان: "+address);
        if (!path_img.equals("") && path_img.contains("jpg")) {
            String[] imagePaths = path_img.split("@");
            for (String path : imagePaths) {
                if (path.contains(".jpg")) {
                    imageLoader.displayImage(AppUtils.baseUrl + path, holder.img);
                    break;
                }
            }
        } else {
            // Clearing the drawable and loader-URL tag keeps a recycled row from showing the
            // previous trader's picture.
            holder.img.setImageDrawable(null);
            holder.img.setTag(R.id.image_loader_url, null);
        }


        // "4.7" shows "4"; null, "null", "0" and "0.5" all show a dash.
        String rating="0";
        if(map.get("resvote")!=null&&!map.get("resvote").equals("null")){
            if(map.get("resvote").contains(".")){
                rating=map.get("resvote").split("\\.")[0];
            }else{
                rating= map.get("resvote");
            }
        }
        if(rating.equals("0")){
            rating="—";
        }
        holder.vote.setText(AppUtils.getIcon(context, "fa_thumbs_o_up")+" "+rating+" "+AppUtils.getIcon(context, "fa_thumbs_o_down"));

        holder.vote.setTypeface(iconFont);

        // Even positions white, odd #F5F5F5, set in both branches so recycled rows are repainted.
        if (position % 2 != 1) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }

        final  String traderName=map.get("name_f");
        // A new listener is set on every bind, replacing the recycled row's old one so the tap
        // opens the trader now shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("catid", "");
                intent.putExtra("catname", "متجر " + traderName);
                intent.putExtra("fullpathcat", "متجر " +traderName);
                intent.putExtra("traderid", clientId);
                intent.setClass(context,
                        ProductsActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches a trader row's views so rebinding skips findViewById.
     */
    private static class ViewHolder {

        private TextView name;
        private TextView vote;
        private ImageView img;
        private TextView address;
    }

}
