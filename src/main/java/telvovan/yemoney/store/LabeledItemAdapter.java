/*
 * Renders a list of labels where each position takes its text from labels, its icon name, icon
 * colour and icon background from parallel arrays, and its text colours, display type and image
 * path from a list of maps at the same index. Values are applied only when they look valid: icon
 * names must contain "fa" and colours "#". Otherwise defaults are used. Rows marked "img" with a
 * jpg path show a loaded picture instead of the icon. Any exception while binding is caught, and
 * the row is returned as far as it got.
 */
package telvovan.yemoney.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.AppUtils;

public class LabeledItemAdapter extends ArrayAdapter<String> {
    /**
     * The labels, colors, icons and backgrounds arrays and the items list are indexed by the same
     * position, so each must be at least as long as labels for every field to be set.
     */
    public LabeledItemAdapter(Context context, int textViewResourceId,
                              String[] objects, String[] colors,String[] icons, String[] backgrounds, ArrayList<HashMap<String, String>> items) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.layoutId = textViewResourceId;
        this.labels = objects;
        this.colors = colors;
        this.icons = icons;
        this.backgrounds = backgrounds;
        this.items = items;
        imageLoader = new ImageLoader(this.context);
    };
    /**
     * layoutId is the row layout inflated in getView.
     */
    int layoutId;
    Context context;

    private String[] colors;

    private String[] icons;

    private String[] backgrounds;

    ImageLoader imageLoader;


    ArrayList<HashMap<String, String>> items;
    String[] labels = null;
    /**
     * Holds a row's text, icon and image views so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView textNote;
        public TextView iconText;
        ImageView image;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LabeledItemAdapter.ViewHolder holder = null;
        // The context must be an Activity for the cast to get its LayoutInflater.
        if (convertView == null) { // if it's not recycled, initialize some
            if (convertView == null) {
                // inflate the layout
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                convertView = inflater.inflate(layoutId, parent, false);
            }
            holder = new LabeledItemAdapter.ViewHolder();
            holder.textNote = (TextView) convertView.findViewById(R.id.textnote);
            holder.iconText = (TextView) convertView.findViewById(R.id.txticon);
            holder.image = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(holder);
        }else {
            holder = (LabeledItemAdapter.ViewHolder) convertView.getTag();
        }
        try{
            String label = labels[position];

            holder.textNote.setText(
                    label
            );

            // The font-awesome typeface is loaded from assets on each bind.
            Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

            // Only names containing "fa" go through AppUtils.getIcon; anything else blanks the
            // icon so a recycled row drops the old glyph.
            if (icons[position] != null && !icons[position].isEmpty() && !icons[position].equals("")&&icons[position].contains("fa")) {
                holder.iconText.setText(AppUtils.getIcon(context, icons[position]));
                holder.iconText.setTypeface(iconFont);
            }else{
                holder.iconText.setText("");
            }
            // A colour containing "#" is parsed with Color.parseColor, and a malformed one like
            // "#zz" throws into the catch below. Otherwise R.color.colorBasemain2 is used.
            if(colors[position]!=null&&!colors[position].isEmpty()&&!colors[position].equals("")&&colors[position].contains("#")){
                holder.iconText.setTextColor(Color.parseColor(colors[position]));
            }else{
                holder.iconText.setTextColor(ContextCompat.getColor(context,R.color.colorBasemain2));
            }

            // The icon view's background must be a GradientDrawable, such as a shape drawable, for
            // this cast. Its fill colour is set in both branches.
            if(backgrounds[position]!=null&&!backgrounds[position].isEmpty()&&backgrounds[position].contains("#")){
                ((GradientDrawable)holder.iconText.getBackground()).setColor(Color.parseColor(backgrounds[position]));

            }else{
                ((GradientDrawable)holder.iconText.getBackground()).setColor(ContextCompat.getColor(context,R.color.colorBasemain2));
            }

            // The text colour falls back to #212121 and the text background to transparent when
            // the map value is absent or lacks "#".
            if(items.get(position).get("text_color")!=null&&items.get(position).get("text_color").contains("#")){
                holder.textNote.setTextColor(Color.parseColor(items.get(position).get("text_color")));
            }else{
                holder.textNote.setTextColor(Color.parseColor("#212121"));
            }

            if(items.get(position).get("text_background")!=null&&items.get(position).get("text_background").contains("#")){
                holder.textNote.setBackgroundColor(Color.parseColor(items.get(position).get("text_background")));
            }else{
                holder.textNote.setBackgroundColor(Color.TRANSPARENT);
            }
            String typeDisplay=items.get(position).get("typedisplay");
            // In "img" mode the icon is hidden first, and the image path has every "@" and ".."
            // removed. For example, "@../up/a.jpg" becomes "/up/a.jpg" after AppUtils.baseUrl.
            if(typeDisplay!=null&&typeDisplay.equals("img")){
                holder.iconText.setVisibility(View.GONE);
                String pathimg=items.get(position).get("path_img");
                if(pathimg!=null&&!pathimg.equals("")&&pathimg.contains("jpg")){
                    pathimg=pathimg.replace("@","").replace("..","");
                    imageLoader.displayImage(AppUtils.baseUrl+pathimg,holder.image);
                    holder.image.setVisibility(View.VISIBLE);
                    // the image replaces the icon, which stays hidden
                    return convertView;
                }else{
                    // An "img" row without a jpg path hides the image and falls through, so the
                    // icon is shown after all.
                    holder.image.setVisibility(View.GONE);
                }

            }else{
                holder.image.setVisibility(View.GONE);
            }

            // Reached for every row that shows no image, so an icon hidden while this view showed
            // an earlier image row is visible again.
            holder.iconText.setVisibility(View.VISIBLE);

        }catch(Exception ex){}

        return convertView;

    }
}
