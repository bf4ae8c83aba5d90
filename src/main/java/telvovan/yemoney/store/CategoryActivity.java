/*
 * Browses the store's category tree one level per screen. onCreate reads the category id, name,
 * breadcrumb path and add-product flag from the intent, then asks the server for that category's
 * children. onResponse either shows the children in a grid or, when the server says this level
 * holds products, forwards to the product list or the add-product screen and finishes. Tapping a
 * grid cell opens a new instance of this activity for that child, extending the path and carrying
 * the flag forward.
 */
package telvovan.yemoney.store;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.CacheDbHelper;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class CategoryActivity extends AppCompatActivity implements ResponseListener {
    String categoryName = "أقسام المتجر";
    String categoryId = "";
    private String refreshFlag = "0";
    /**
     * Extra arguments passed back with the reply; the first one decides whether the list is
     * cached.
     */
    private String[] serverArgs;
    public TextView errorNotesView;
    public GridView categoryGrid;
    /**
     * Parallel arrays filled from categoryList in the same order, so index j matches grid position
     * j.
     */
    String[] groupNames;
    String[] groupSlots;
    String[] groupIds;
    String[] groupColors;
    String[] groupIcons;
    String[] backColors;
    ArrayList<HashMap<String, String>> categoryList;
    private TextView tradersButton;
    private TextView allProductsButton;
    private CacheDbHelper cacheDb;
    /**
     * "1" when the screen is used to pick a category for a new product; passed on to every child
     * screen.
     */
    private String addProductFlag = "";
    /**
     * Ancestor category names joined with "/ ", used as a breadcrumb.
     */
    private String fullPath = "";
    private Typeface iconFont;

    /**
     * The id is sent as the parent id "pid"; the default empty id asks for the top level. The
     * reply comes back with the signal getcategories.
     */
    public void loadCategories(String categoryId) {

        HashMap<String, String> data = new HashMap<>();
        data.put("pid", categoryId);
        data.put("isserver", "1");
        refreshFlag = "0";
        String[] params = AppUtils.buildRequest("android/getCategories", "POST");
        RequestTask inquiry = new RequestTask(this, data, null, null, "getcategories");
        inquiry.listener = this;
        inquiry.execute(params);

    }

    @Override
    public void onResponse(String data, String signal, String... args) {
        serverArgs = args;
        String message = "";
        try {
            JSONObject jData = new JSONObject(data);
            String success = jData.getString("success");
            message = jData.getString("error");
            if (!success.equals("") && message.equals(""))
                if (signal.equals("getcategories")) {
                    String isProduct = jData.getString("isproduct");
                    // A product-holding level sends the parsed rows as the "list" extra. finish()
                    // removes this screen, so Back returns to the parent level.
                    if (isProduct.equals("1")) {
                        Intent i = new Intent();
                        i.putExtra("list", AppUtils.parseData(jData));
                        i.putExtra("catid", categoryId);
                        i.putExtra("catname", categoryName);
                        i.putExtra("fullpathcat", fullPath);
                        if (addProductFlag.equals("1"))
                            i.setClass(this, AddProductActivity.class);
                        else
                            i.setClass(this, ProductsActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        showCategories(AppUtils.parseData(jData));
                    }
                }

        } catch (Exception e) {
            message = "خطأ اثناء قراءة البيانات";
            e.printStackTrace();
        }
        if (!message.equals(""))
            AppUtils.showMessage(this, message, null, null, 1);
    }

    public void showCategories(ArrayList<HashMap<String, String>> data) {
        categoryList = data;
        // An empty reply leaves the grid as it was.
        if (data.size() > 0) {
            if (serverArgs != null) {
                // The list is cached only when the first reply argument is "0", and the cache
                // helper is closed right after saving.
                if (serverArgs[0].equals("0")) {
                    cacheDb.saveList("getcategories", data);
                    cacheDb.close();
                }
            }
            groupNames = new String[data.size()];
            groupSlots = new String[data.size()];
            groupIds = new String[data.size()];
            groupColors = new String[data.size()];
            groupIcons = new String[data.size()];
            backColors = new String[data.size()];
            int j = 0;
            for (HashMap<String, String> m : data) {
                groupNames[j] = m.get("group_name");
                groupIds[j] = m.get("id");
                groupColors[j] = m.get("group_color");
                groupIcons[j] = m.get("group_icon");
                backColors[j] = m.get("back_color");
                j++;
            }
            LabeledItemAdapter adapter = new LabeledItemAdapter(this, R.layout.pr_item_cat_new, groupNames, groupColors, groupIcons, backColors, data);

            categoryGrid.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("catname") != null) {
                categoryName = (String) extras.get("catname");
            }
            if (extras.get("catid") != null) {
                categoryId = (String) extras.get("catid");
            }
            if (extras.get("isaddprod") != null) {
                addProductFlag = (String) extras.get("isaddprod");
            }
            if (extras.get("fullpathcat") != null) {
                fullPath = extras.getString("fullpathcat");
            }
        }
        iconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        cacheDb = new CacheDbHelper(this);
        errorNotesView = (TextView) findViewById(R.id.txt_error_notes);
        categoryGrid = (GridView) findViewById(R.id.gridview);
        allProductsButton = (TextView) findViewById(R.id.allproducts);
        tradersButton = (TextView) findViewById(R.id.traders);
        tradersButton.setText(AppUtils.getIcon(this, "fa_users") + " المتاجر ");
        tradersButton.setTypeface(iconFont);
        allProductsButton.setText(AppUtils.getIcon(this, "fa_th_list") + " كل المنتجات ");
        allProductsButton.setTypeface(iconFont);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Example: path "Phones" and child "Samsung" give "Phones/ Samsung". At the top
                // level the path is just the child's name.
                String fullPathCat = (fullPath.equals("") ? categoryList.get(position).get("group_name") : fullPath + "/ " + categoryList.get(position).get("group_name"));
                Intent i = new Intent();
                categoryId = categoryList.get(position).get("id");
                i.putExtra("catid", categoryList.get(position).get("id"));
                i.putExtra("catname", categoryList.get(position).get("group_name"));
                i.putExtra("isaddprod", addProductFlag);
                i.putExtra("fullpathcat", fullPathCat);
                i.setClass(CategoryActivity.this, CategoryActivity.class);
                startActivity(i);
            }
        });
        // In add-product mode the top-level screen gets a "choose category" title instead of the
        // default one.
        if (addProductFlag.equals("1")) {
            if (fullPath.equals("")) {
                categoryName = "اختر التصنيف";
            }
        }
        AppUtils.setupToolbarWithMenu(this, categoryName, "ops");
        loadCategories(categoryId);
    }

    /**
     * An empty category id opens the product list with no category filter.
     */
    public void allProducts(View v) {
        Intent i = new Intent();
        i.putExtra("catid", "");
        i.putExtra("catname", "كل المنتجات");
        i.putExtra("fullpathcat", "كل المنتجات");
        i.setClass(CategoryActivity.this, ProductsActivity.class);
        startActivity(i);
    }

    public void gototraders(View v) {
        Intent i = new Intent();
        i.setClass(CategoryActivity.this, TradersActivity.class);
        startActivity(i);
    }

    /**
     * Reloads the children of the category currently shown.
     */
    public void refreshMyData() {
        refreshFlag = "1";
        loadCategories(categoryId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
