/*
 * Binds product rows, each a map of string fields, into recycled list rows showing the name,
 * price, trader, rating, date, favourite star, image and cart, quantity and edit/delete controls.
 * Child views are cached in a ViewHolder stored as the row's tag. The controls get string tags
 * holding an action prefix and the product id. The hosting screen changes what appears: inside
 * MyProductsActivity the vote view is hidden. The edit/delete bar shows only for products whose
 * client_id matches the logged-in user from AppUtils.getUserData. Tapping the image or name opens
 * DetailActivity with the row map.
 */
package telvovan.yemoney.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.CacheDbHelper;

/**
 * getView reads client_id, date_created, price and path_img without null checks, so each row map
 * must carry them.
 */
public class ProductAdapter extends ArrayAdapter<HashMap<String, String>> {

    private ArrayList<HashMap<String, String>> items = null;
    private Context context;
    private int layoutId;
    private Typeface iconFont;
    private ImageLoader imageLoader;
    private CacheDbHelper cacheDb;

    /**
     * The font, image loader and cache helper are built once per adapter, and items is the same
     * list handed to ArrayAdapter.
     */
    public ProductAdapter(Context context, int textViewResourceId,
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
        final HashMap<String, String> map = items.get(position);
        final ViewHolder holder;
        // A new row is inflated without attaching it, and the context is cast to Activity, so the
        // adapter must be created from an Activity.
        if (convertView == null) {
            if (convertView == null) {
                // inflate the layout
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);
            }
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.minus = (TextView) convertView.findViewById(R.id.minus);
            holder.qty = (TextView) convertView.findViewById(R.id.qty);
            holder.plus = (TextView) convertView.findViewById(R.id.plus);
            holder.cart = (TextView) convertView.findViewById(R.id.cart);
            holder.fav = (TextView) convertView.findViewById(R.id.fav);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.trader = (TextView) convertView.findViewById(R.id.trader);
            holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            holder.edit = (TextView) convertView.findViewById(R.id.edit);
            holder.linactions = (LinearLayout) convertView.findViewById(R.id.linactions);
            holder.vote = (TextView) convertView.findViewById(R.id.vote);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The final id is captured by the click listeners below.
        final String id = map.get("id");
        holder.name.setText(map.get("product_name"));
        holder.price.setText(AppUtils.formatPrice(map.get("price")) + " YER");

        holder.minus.setText(AppUtils.getIcon(context, "fa_minus_circle"));
        holder.minus.setTypeface(iconFont);
        holder.plus.setText(AppUtils.getIcon(context, "fa_plus_circle"));

        holder.plus.setTypeface(iconFont);
        holder.cart.setText(AppUtils.getIcon(context, "fa_shopping_cart"));
        holder.cart.setTypeface(iconFont);
        holder.fav.setText(AppUtils.getIcon(context, "fa_star"));
        holder.fav.setTypeface(iconFont);
        // The edit and delete icons are set on every bind, though their container is shown only
        // for the user's own products further down.
        holder.edit.setText(AppUtils.getIcon(context, "fa_pencil"));
        holder.edit.setTypeface(iconFont);
        holder.delete.setText(AppUtils.getIcon(context, "fa_trash"));
        holder.delete.setTypeface(iconFont);

        holder.minus.setTag("minus" + id);
        // The quantity is reset to "1" on every bind, so a recycled row never shows the previous
        // row's count.
        holder.qty.setText("1");
        holder.qty.setTag("qty" + id);
        holder.plus.setTag("plus" + id);
        // With id "42" the tags read "cart42", "delete42" and "edit42"; unlike the favourite tag,
        // these carry no position.
        holder.cart.setTag("cart" + id);
        holder.delete.setTag("delete" + id);
        holder.edit.setTag("edit" + id);
        String traderLabel;
        // A client_id of "0" gets the fixed label; other ids get the prefix followed by
        // clientname.
        if (map.get("client_id").equals("0")) {
            traderLabel = "التاجر: الإدارة";
        } else {
            traderLabel = "التاجر: " + map.get("clientname");
        }
        holder.trader.setText(traderLabel);


        // Packs id, client id and trader label with "@", e.g. "vote42@7@" followed by the label.
        holder.vote.setTag("vote" + id + "@" + map.get("client_id") + "@" + traderLabel);
        // The vote control is hidden when the adapter is hosted in MyProductsActivity.
        holder.vote.setVisibility(context instanceof MyProductsActivity ? View.GONE : View.VISIBLE);

        // The rating is truncated to its integer part: "4.7" gives "4". Null, "null", "0" and
        // "0.5" all end up as a dash.
        String rating = "0";
        if (map.get("resvote") != null && !map.get("resvote").equals("null")) {
            if (map.get("resvote").contains(".")) {
                rating = map.get("resvote").split("\\.")[0];
            } else {
                rating = map.get("resvote");
            }
        }
        if (rating.equals("0")) {
            rating = "—";
        }
        holder.vote.setText(AppUtils.getIcon(context, "fa_thumbs_o_up") + " " + rating + " " + AppUtils.getIcon(context, "fa_thumbs_o_down"));
        holder.vote.setTypeface(iconFont);
        // date_created must have at least ten characters or substring throws.
        holder.datetime.setText(map.get("date_created").substring(0, 10));


        String favcid = map.get("favcid");
        Log.w("mdata", String.valueOf(favcid));
        // No favourite paints the star #545251 with a tag such as "fav42@done@3"; otherwise it is
        // #2196f3 with "fav42@undone@3".
        if (favcid == null || favcid.equals("0") || favcid.equals("") || favcid.equals("null")) {
            holder.fav.setTextColor(Color.parseColor("#545251"));
            holder.fav.setTag("fav" + id + "@done@" + position);
        } else {
            holder.fav.setTextColor(Color.parseColor("#2196f3"));
            holder.fav.setTag("fav" + id + "@undone@" + position);
        }
        String path_img = map.get("path_img");
        // The second "@" piece is used with "../" removed, e.g. "@../up/a.jpg" loads baseUrl plus
        // "up/a.jpg".
        if (!path_img.equals("") && path_img.contains("jpg")) {
            String[] imagePaths = path_img.split("@");
            String imagePath = imagePaths[1].replace("../", "");
            imageLoader.displayImage(AppUtils.baseUrl + imagePath, holder.img);
        } else {
            // Clearing the drawable and loader-URL tag stops a recycled row from keeping an
            // earlier row's image.
            holder.img.setImageDrawable(null);
            holder.img.setTag(R.id.image_loader_url, null);
        }
        holder.img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("map", map);

                intent.putExtra("id", id);
                intent.setClass(context,
                        DetailActivity.class);
                context.startActivity(intent);
            }

        });
        holder.name.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("map", map);

                intent.putExtra("id", id);
                intent.setClass(context,
                        DetailActivity.class);
                context.startActivity(intent);
            }

        });
        // The edit/delete bar is shown only when both hold: the host is MyProductsActivity and the
        // product's client_id equals the logged-in user's. Setting GONE otherwise keeps recycled
        // rows from showing another user's actions.
        HashMap<String, String> user = AppUtils.getUserData(context);
        if (context instanceof MyProductsActivity && map.get("client_id").equals(user.get("client_id"))) {
            holder.linactions.setVisibility(View.VISIBLE);
        } else {
            holder.linactions.setVisibility(View.GONE);
        }

        // Even positions are white and odd ones #F5F5F5, set on every bind for recycled rows.
        if (position % 2 != 1) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        return convertView;
    }

    /**
     * Caches a row's child views for reuse when the list recycles it.
     */
    private static class ViewHolder {

        private TextView name;
        private TextView price;

        private TextView minus;
        private TextView qty;
        private TextView plus;
        private TextView cart;
        private TextView fav;

        private ImageView img;
        private TextView trader;
        private TextView datetime;
        private TextView delete;
        private TextView edit;
        private LinearLayout linactions;
        private TextView vote;

    }

}
