/*
 * Shows one product whose fields arrive as a string map in the launching intent, and lets the user
 * pick a quantity, add the product to the cart and toggle it as a favourite. onCreate finds the
 * views, fills them from the map through bindProduct, then reads the product id that cart and fav
 * send. Both actions show a loading indicator and post a RequestTask with this activity as
 * listener. onResponse parses the JSON reply and hides the indicator; for a favourite request it
 * also flips the star colour and the favState that the next favourite request sends.
 */
package telvovan.yemoney.store;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONObject;

import telvovan.yemoney.R;
import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class DetailActivity extends AppCompatActivity implements ResponseListener {
    private pl.droidsonroids.gif.GifImageView loadingDialog;
    private Typeface iconTypeface;
    private String[] responseArgs;
    private TextView favView;
    private String productId = "";
    /**
     * Value sent as "fav" in the next favourite request: "done" while the product is not a
     * favourite, "undone" while it is. bindProduct sets it, and each successful favourite response
     * flips it.
     */
    private String favState = "";
    private String lastId = "0";
    private HashMap<String, String> productMap;
    private ImageLoader imageLoader;
    private TextView nameView;
    private LinearLayout imageContainer;
    private TextView descriptionView;
    private TextView dateView;
    private TextView voteView;
    private TextView traderView;
    private TextView qtyView;
    private TextView priceView;
    private TextView cartView;

    @Override
    public void onResponse(String data, String reqTypeName, String... requestArgs) {
        // Called once for each finished request. The reply must be JSON with string fields
        // "success" and "error"; bad JSON or a missing field falls into the catch and shows a
        // fixed read-error message.
        responseArgs = requestArgs;
        String errorMsg = "";
        try {
            JSONObject json = new JSONObject(data);
            String successMsg = json.getString("success");
            errorMsg = json.getString("error");
            // Only a non-empty success with an empty error counts as success; any server error
            // text is shown after the try block.
            if (!successMsg.equals("") && errorMsg.equals("")) {
                if (reqTypeName.equals("addtofav")) {
                    AppUtils.showMessage(this, successMsg, null, null, 1);
                    String nextState;
                    // Example: favState "done" means the request just marked the product, so the
                    // star turns blue and the next request sends "undone" to remove it.
                    if (favState.equals("done")) {
                        favView.setTextColor(Color.parseColor("#2196f3"));
                        nextState = "undone";
                    } else {
                        favView.setTextColor(Color.parseColor("#545251"));
                        nextState = "done";
                    }
                    favState = nextState;
                } else if (reqTypeName.equals("addtocart")) {
                    AppUtils.showMessage(this, successMsg, null, null, 1);
                }
            }
        } catch (Exception e) {
            errorMsg = "خطأ اثناء قراءة البيانات";
            e.printStackTrace();
        }
        if (!errorMsg.equals("")) {
            AppUtils.showMessage(this, errorMsg, null, null, 1);
        }
        // Runs on every path, success or failure, so the indicator shown by cart or fav is hidden
        // each time.
        AppUtils.hideLoading(this, loadingDialog);
    }

    public void cart(View v) {
        // The quantity is sent as typed, without parsing. productId comes from the "id" extra and
        // stays empty if that extra was not given.
        String qtyNum = ((EditText) findViewById(R.id.qty)).getText().toString();
        loadingDialog = AppUtils.showLoading(this);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("isserver", "1");
        dataMap.put("productid", productId);
        dataMap.put("qty", qtyNum);
        lastId = "0";
        String[] requestParams = AppUtils.buildRequest("android/addToCart", "POST");
        RequestTask request = new RequestTask(this, dataMap, null, null, "addtocart");
        request.listener = this;
        request.execute(requestParams);
    }

    public void fav(View v) {
        favView = (TextView) v;
        loadingDialog = AppUtils.showLoading(this);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("isserver", "1");
        dataMap.put("productid", productId);
        dataMap.put("fav", favState);
        lastId = "0";
        String[] requestParams = AppUtils.buildRequest("android/addToFav", "POST");
        RequestTask request = new RequestTask(this, dataMap, null, null, "addtofav");
        request.listener = this;
        request.execute(requestParams);
    }

    public void minus(View v) {
        EditText input = ((EditText) findViewById(R.id.qty));
        // Stops at zero: 1 becomes 0, while 0 is left as it is, so this button never makes the
        // field negative.
        int val = AppUtils.getQuantity(input);
        if (val < 1) {
            return;
        }
        val = val - 1;
        input.setText(String.valueOf(val));
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_detail2);
        initViews();

        Bundle extras = getIntent().getExtras();
        AppUtils.setupToolbar(this, "التفاصيل", "");
        if (extras != null) {
            if (extras.get("map") != null) {
                productMap = (HashMap<String, String>) extras.get("map");
                bindProduct();
            }
            if (extras.get("id") != null) {
                productId = extras.getString("id");
            }
        }
    }

    public void initViews() {
        // The font must be loaded before the cart and star texts are set, because those texts are
        // glyph strings from AppUtils.getIcon and need this typeface to draw.
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        nameView = (TextView) findViewById(R.id.name);
        imageContainer = (LinearLayout) findViewById(R.id.linimgs);
        imageLoader = new ImageLoader(this);
        dateView = (TextView) findViewById(R.id.date);
        traderView = (TextView) findViewById(R.id.trader);
        priceView = (TextView) findViewById(R.id.price);
        voteView = (TextView) findViewById(R.id.vote);
        descriptionView = (TextView) findViewById(R.id.description);
        qtyView = (TextView) findViewById(R.id.qtyt);
        cartView = (TextView) findViewById(R.id.cart);
        favView = (TextView) findViewById(R.id.fav);

        cartView.setText(AppUtils.getIcon(this, "fa_shopping_cart"));
        cartView.setTypeface(iconTypeface);
        favView.setText(AppUtils.getIcon(this, "fa_star"));
        favView.setTypeface(iconTypeface);
    }

    public void plus(View v) {
        EditText input = ((EditText) findViewById(R.id.qty));
        int val = AppUtils.getQuantity(input);
        val = val + 1;
        input.setText(String.valueOf(val));
    }

    public void bindProduct() {
        nameView.setText(productMap.get("product_name"));

        // Image paths are joined with "@". Only parts containing "jpg" are shown, with "../"
        // removed and the base URL prefixed. Example: "../img/a.jpg@../img/b.png" adds one
        // ImageView that loads baseUrl + "img/a.jpg".
        String[] imagesPath = productMap.get("path_img").split("@");

        for (int i = 0; i < imagesPath.length; i++) {
            if (imagesPath[i].contains("jpg")) {
                String imgPath = imagesPath[i].replace("../", "");

                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParamsInner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsInner.setMargins(10,10,10,10);
                imageView.setLayoutParams(layoutParamsInner);
                imageView.setPadding(10, 10, 101, 10);
                imageContainer.addView(imageView);
                imageLoader.displayImage(AppUtils.baseUrl + imgPath, imageView);
            }
        }

        qtyView.setText("الكمية: " + productMap.get("qty"));
        descriptionView.setText("#وصف المنتج#\n \n" + productMap.get("description"));

        priceView.setText("السعر: " + AppUtils.formatPrice(productMap.get("price")) + " YER");

        String traderName = productMap.get("clientname");
        // A client id of "0" replaces the client name with a fixed label.
        if (productMap.get("client_id").equals("0")) {
            traderName = "الإدارة";
        }
        traderView.setText("التاجر: " + traderName);
        // Keeps the first ten characters of the creation value; a shorter value throws here.
        dateView.setText("تأريخ اضافة المنتج: " + productMap.get("date_created").substring(0, 10));

        String rating = "0";
        // The vote is cut at the decimal point, not rounded, so "4.7" shows 4. A missing or "null"
        // value, or a result of 0, is shown as a dash.
        if (productMap.get("resvote") != null && !productMap.get("resvote").equals("null")) {
            if (productMap.get("resvote").contains(".")) {
                rating = productMap.get("resvote").split("\\.")[0];
            } else {
                rating = productMap.get("resvote");
            }
        }

        if (rating.equals("0")) {
            rating = "—";
        }

        voteView.setText(AppUtils.getIcon(this, "fa_thumbs_o_up") + " " + rating + " " + AppUtils.getIcon(this, "fa_thumbs_o_down"));
        voteView.setTypeface(iconTypeface);

        String favcid = productMap.get("favcid");
        String nextState;
        // Any favcid other than null, "", "0" or "null" means the product is already a favourite.
        // The star turns blue and the next request removes it.
        if (favcid != null && !favcid.equals("0") && !favcid.equals("") && !favcid.equals("null")) {
            favView.setTextColor(Color.parseColor("#2196f3"));
            nextState = "undone";
        } else {
            favView.setTextColor(Color.parseColor("#545251"));
            nextState = "done";
        }
        favState = nextState;
    }
}
