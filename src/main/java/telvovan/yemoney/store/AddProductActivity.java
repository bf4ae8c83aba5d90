/*
 * Form screen that sends a product's name, price, quantity, status flag, description, category and
 * images to the server, either as a new product or, when the launching Intent carries a "pid"
 * extra, as an edit of an existing one. In edit mode onCreate calls loadProductInfo. Every network
 * call is a RequestTask whose listener is this activity, and onResponse routes each reply by its
 * tag: "getproductinfo" fills the form via populateForm, "addproduct" clears it, and "deleteimg"
 * removes one server image row. Pictures come from a custom gallery, the camera or the system
 * picker; each returns through onActivityResult, which appends paths to selectedImages and
 * rebuilds the grid. submit validates the fields and then uploads them with those images.
 */
package telvovan.yemoney.store;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import telvovan.yemoney.R;
import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;
import telvovan.yemoney.custom_gallery;

public class AddProductActivity extends AppCompatActivity implements ResponseListener
{
    public LinearLayout photoRegion;
    private TextView categoryNameView;
    private EditText nameField, priceField, qtyField, statusField, descriptionField;
    private Button submitButton;
    public Button selectImagesButton;
    private GridView imagesGrid;
    private Button cameraButton, galleryButton;
    private LinearLayout imagesContainer;
    /**
     * Request code for the custom gallery, matched in onActivityResult; the picker request code
     * below and the literal 1888 for the camera work the same way.
     */
    private final int REQUEST_CUSTOM_GALLERY = 1520;
    /**
     * Set by the camera listener before the camera is launched and read back when the 1888 result
     * arrives, so it must survive until then.
     */
    public Uri cameraImageUri;
    private final int REQUEST_PICK_IMAGE = 2630;
    /**
     * Records parsed from the "getproductinfo" reply; populateForm reads only the first one.
     */
    private ArrayList<HashMap<String, String>> productList;
    private Typeface iconTypeface;
    private String defaultPrice = "0";
    /**
     * Local paths of newly picked images, appended by all three pickers and uploaded by submit.
     * Server images drawn by populateForm go into imagesContainer, not here, so an edit still
     * needs at least one new pick to pass validation.
     */
    private ArrayList<String> selectedImages;
    /**
     * Replaced each time a request starts and hidden in onResponse, so it refers to the most
     * recent request's indicator.
     */
    private pl.droidsonroids.gif.GifImageView loadingDialog;
    /**
     * An empty productId means add mode, and it is still posted as "productid" by submit.
     */
    private String categoryPath = "", categoryId = "", productId = "", pendingText = "";
    private ImageLoader imageLoader;
    private String[] responseArgs;

    /**
     * Reads the DATA column of the first row for the URI. The cursor must be non-null and
     * non-empty, or this throws; the camera branch catches that and drops the result.
     */
    public String getRealPathFromUri(Uri contentUri)
    {
        String path = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    public void onResponse(String serverResponse, String tag, String... args)
    {
        // Kept from the latest response; nothing else in this class reads it.
        responseArgs = args;
        String errorMessage = "";
        try
        {
            // The reply must be JSON with both "success" and "error" keys; if either is missing, a
            // JSONException lands in the catch and a generic read-error message replaces the
            // server text.
            JSONObject jsonObject = new JSONObject(serverResponse);
            String successMessage = jsonObject.getString("success");
            errorMessage = jsonObject.getString("error");
            // Counts as success only when "success" is non-empty and "error" is empty. A non-empty
            // "error" is shown below; if both are empty, nothing is shown.
            if (!successMessage.equals("") && errorMessage.equals(""))
            {
                if (tag.equals("addproduct"))
                {
                    clearForm();
                    AppUtils.showMessage(this, successMessage, null, null, 1);
                }
                else if (tag.equals("getproductinfo"))
                {
                    productList = AppUtils.parseData(jsonObject);
                    populateForm();
                }
                else if (tag.equals("deleteimg"))
                {
                    // The server echoes back the lintag sent by the trash-icon click, and it is
                    // matched against the tags populateForm put on each image row.
                    String deletedIdentifier = jsonObject.getString("lintag");
                    int totalViews = imagesContainer.getChildCount();
                    // Walk backwards so removing a child does not shift the remaining indices
                    for (int index = totalViews - 1; index >= 0; index--)
                    {
                        View currentView = imagesContainer.getChildAt(index);
                        if (currentView.getTag() != null)
                        {
                            if (currentView.getTag().toString().equals(deletedIdentifier))
                            {
                                currentView.setVisibility(View.GONE);
                                imagesContainer.removeView(currentView);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            errorMessage = "خطأ اثناء قراءة البيانات";
            e.printStackTrace();
        }
        // One message path covers both server-reported errors and parse failures.
        if (!errorMessage.equals(""))
        {
            AppUtils.showMessage(this, errorMessage, null, null, 1);
        }
        // Runs for every tag and outcome, so a failed add re-enables the button that submit
        // disabled and the loading indicator never stays up.
        submitButton.setEnabled(true);
        AppUtils.hideLoading(this, loadingDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored entirely.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CUSTOM_GALLERY)
            {
                String items = data.getStringExtra("data");
                // The custom gallery joins paths with "|", which must be escaped because split
                // takes a regex; "a.jpg|b.jpg" gives two entries.
                String array[] = items.split("\\|");
                for (int i = 0; i < array.length; i++)
                {
                    String tmp = array[i];
                    tmp = AppUtils.prepareImage(tmp);
                    selectedImages.add(tmp);
                }
                // A fresh adapter over the whole accumulated list is set each time, so the grid
                // shows earlier picks too before it is resized.
                GalleryAdapter adp = new GalleryAdapter(this, selectedImages);
                imagesGrid.setAdapter(adp);
                AppUtils.resizeGrid(imagesGrid, 3);
            }

            // Photo taken with the camera
            if (requestCode == 1888)
            {
                String imagePath = "";
                try
                {
                    // Any failure while loading the bitmap or resolving the path is swallowed,
                    // leaving imagePath empty so the check below returns without adding anything.
                    MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImageUri);
                    imagePath = getRealPathFromUri(cameraImageUri);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                if (imagePath == null || imagePath.equals(""))
                {
                    return;
                }
                imagePath = AppUtils.prepareImage(imagePath);
                selectedImages.add(imagePath);
                GalleryAdapter adp = new GalleryAdapter(this, selectedImages);
                imagesGrid.setAdapter(adp);
                AppUtils.resizeGrid(imagesGrid, 3);
            }

            if (requestCode == REQUEST_PICK_IMAGE)
            {
                // Let's read picked image data - its URI
                Uri pickedImage = data.getData();
                // Let's read picked image path using content resolver
                String[] filePath = {MediaStore.Images.Media.DATA};
                // Only the DATA column is requested, and the path is read from the first row.
                Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                if (cursor != null)
                {
                    if (cursor.getCount() >= 1)
                    {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePath[0]);
                        // If the provider does not expose that column, the pick is dropped and the
                        // cursor is still closed.
                        if (columnIndex < 0)
                        {
                            cursor.close();
                            return;
                        }
                        String imagePath = cursor.getString(columnIndex);
                        imagePath = AppUtils.prepareImage(imagePath);
                        selectedImages.add(imagePath);
                        GalleryAdapter adp = new GalleryAdapter(this, selectedImages);
                        imagesGrid.setAdapter(adp);
                        AppUtils.resizeGrid(imagesGrid, 3);
                    }
                    // Closed both when rows were found and when the cursor was empty.
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        initViews();
        // Extras are optional; with none, the screen stays a blank add form with no category, and
        // submit will reject it.
        Bundle bundle = getIntent().getExtras();
        // The add title is set first and replaced below when an edit is requested.
        AppUtils.setupToolbar(this, "اضافة منتج", "");
        if (bundle != null)
        {
            if (bundle.get("fullpathcat") != null)
            {
                categoryPath = bundle.getString("fullpathcat");
                categoryNameView.setText(categoryPath);
            }
            if (bundle.get("catid") != null)
            {
                categoryId = bundle.getString("catid");
            }

            // A "pid" extra switches to edit mode: it fetches the details, relabels the submit
            // button and retitles the toolbar.
            if (bundle.get("pid") != null)
            {
                productId = bundle.getString("pid");
                loadProductInfo();
                submitButton.setText("حفظ");
                AppUtils.setupToolbar(this, "تحديث", "");

            }
        }
    }

    public void loadProductInfo()
    {
        loadingDialog = AppUtils.showLoading(this);
        HashMap<String, String> postData = new HashMap<>();
        // The "isserver" flag is posted with every request this screen makes.
        postData.put("isserver", "1");
        postData.put("productid", productId);
        String[] url = AppUtils.buildRequest("android/getProductInfo", "POST");
        // The "getproductinfo" tag is what routes the reply to populateForm in onResponse.
        RequestTask rt = new RequestTask(this, postData, null, null, "getproductinfo");
        rt.listener = this;
        rt.execute(url);
    }

    public void initViews()
    {
        // Icon font loaded from assets; it renders the trash glyph that populateForm adds to each
        // server image.
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        imageLoader = new ImageLoader(this);
        imagesContainer = findViewById(R.id.linimgs);
        categoryNameView = findViewById(R.id.catname);
        nameField = findViewById(R.id.name);
        priceField = findViewById(R.id.price);
        qtyField = findViewById(R.id.qty);
        statusField = findViewById(R.id.status);
        descriptionField = findViewById(R.id.description);
        submitButton = findViewById(R.id.btnsbmit);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
        selectImagesButton = findViewById(R.id.btnselectimagesop);
        photoRegion = findViewById(R.id.photo_reg);
        imagesGrid = findViewById(R.id.grddisplayimgsop);
        // This button opens the custom gallery, and galleryButton opens the system picker.
        selectImagesButton.setOnClickListener(galleryClickListener);
        // Created here, so onActivityResult and submit depend on initViews having run in onCreate.
        selectedImages = new ArrayList<>();
        galleryButton = findViewById(R.id.btnopengallery);
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, REQUEST_PICK_IMAGE);
            }
        });
        cameraButton = findViewById(R.id.btncamera);
        cameraButton.setOnClickListener(cameraClickListener);
    }

    /**
     * Field initialisers run when the activity is constructed, so these listeners exist before
     * initViews attaches them.
     */
    private View.OnClickListener galleryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent i = new Intent(AddProductActivity.this, custom_gallery.class);
            startActivityForResult(i, REQUEST_CUSTOM_GALLERY);
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, "New Picture");
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            // Inserts an empty MediaStore entry to get a URI that the camera writes the photo into
            // via EXTRA_OUTPUT.
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(cameraIntent, 1888);
        }
    };

    /**
     * Called after a successful add. It leaves productId and categoryId untouched, so a following
     * submit reuses the same category and id.
     */
    public void clearForm()
    {
        nameField.setText("");
        priceField.setText("");
        qtyField.setText("");
        statusField.setText("");
        descriptionField.setText("");
        selectedImages.clear();
        // Removes the server image rows that populateForm added; the grid adapter is left as it
        // is.
        imagesContainer.removeAllViews();
    }

    public void populateForm()
    {
        if (productList != null)
        {
            if (productList.size() > 0)
            {
                HashMap<String, String> singleRecord = productList.get(0);
                nameField.setText(singleRecord.get("product_name"));
                priceField.setText(singleRecord.get("price"));
                qtyField.setText(singleRecord.get("qty"));
                statusField.setText(singleRecord.get("isactive"));
                descriptionField.setText(singleRecord.get("description"));
                categoryPath = singleRecord.get("group_name");
                categoryNameView.setText(categoryPath);
                categoryId = singleRecord.get("cat_id");
                // "path_img" is an "@"-separated list, and entries without "jpg" are skipped. For
                // "../a.jpg@../b.png", only one row is drawn, loaded from baseUrl + "a.jpg".
                String[] imgArray = singleRecord.get("path_img").split("@");
                LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayoutParams.setMargins(10, 10, 10, 10);
                LinearLayout.LayoutParams templateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Captured as final so each trash-icon click can post the product id.
                final String id = singleRecord.get("id");
                for (final String path : imgArray)
                {
                    if (path.contains("jpg"))
                    {
                        final String realPath = path.replace("../", "");
                        ImageView imageView = new ImageView(this);
                        imageView.setLayoutParams(mainLayoutParams);
                        // The right padding is larger than the other sides.
                        imageView.setPadding(10, 10, 101, 10);
                        LinearLayout currentLayout = new LinearLayout(this);
                        currentLayout.setOrientation(LinearLayout.VERTICAL);
                        currentLayout.setLayoutParams(templateParams);
                        TextView trashIcon = new TextView(this);
                        trashIcon.setTextSize(30f);
                        trashIcon.setText(AppUtils.getIcon(this, "fa_trash"));
                        trashIcon.setTypeface(iconTypeface);
                        currentLayout.addView(trashIcon);
                        // The server echoes this tag back so the matching image row can be removed
                        final String identifier = AppUtils.makeTag("lin#" + singleRecord.get("id") + "#" + path);
                        currentLayout.setTag(identifier);
                        trashIcon.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                loadingDialog = AppUtils.showLoading(AddProductActivity.this);
                                HashMap<String, String> postData = new HashMap<>();
                                postData.put("isserver", "1");
                                postData.put("productid", id);
                                // Posts the original entry, including any "../" prefix, rather
                                // than the stripped realPath used for display.
                                postData.put("path", path);
                                postData.put("lintag", identifier);
                                String[] url = AppUtils.buildRequest("android/deleteImg", "POST");
                                RequestTask rt = new RequestTask(AddProductActivity.this, postData, null, null, "deleteimg");
                                rt.listener = AddProductActivity.this;
                                rt.execute(url);
                            }
                        });
                        currentLayout.addView(imageView);
                        imagesContainer.addView(currentLayout);
                        // Loads the image into the row's ImageView from the server base URL plus
                        // the stripped path.
                        imageLoader.displayImage(AppUtils.baseUrl + realPath, imageView);
                    }
                }
            }
        }
    }

    public void submit()
    {
        String checkError = "";
        final String name = nameField.getText().toString();
        final String price = priceField.getText().toString();
        final String qty = qtyField.getText().toString();
        final String description = descriptionField.getText().toString();
        final String status = statusField.getText().toString();
        // The checks run in order and only the first failure is reported. A name needs at least 10
        // characters, so "Phone" (5) stops here.
        if (name.equals("") || name.length() < 10)
        {
            checkError = "اسم المنتج قصير جدا";
        }
        else if (price.equals("") || !AppUtils.isNumeric(price))
        {
            checkError = "يجب كتابة سعر المنتج";
        }
        else if (!AppUtils.isNumeric(qty))
        {
            checkError = "يجب كتابة الكمية للمنتج";
        }
        else if (description.equals("") || description.length() < 20)
        {
            checkError = "وصف المنتج قصير جدا";
        }
        else if (!status.equals("0") && !status.equals("1"))
        {
            checkError = "حالة المنتج يجب ان تكون قيمة (0,1)";
        }
        else if (selectedImages.size() <= 0)
        {
            checkError = "يجب تحميل صورة للمنتج";
        }
        else if (categoryId.equals(""))
        {
            checkError = "يجب اختيار التصنيف";
        }
        if (!(checkError.equals("")))
        {
            AppUtils.showMessage(this, checkError, null, null, 1);
            return;
        }
        // Disabled to block repeat submissions until onResponse re-enables it.
        submitButton.setEnabled(false);
        File imgs[] = AppUtils.toFiles(selectedImages);
        loadingDialog = AppUtils.showLoading(this);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("isserver", "1");
        postData.put("name", name);
        postData.put("price", price);
        postData.put("qty", qty);
        postData.put("status", status);
        postData.put("desc", description);
        postData.put("catid", categoryId);
        postData.put("productid", productId);

        String[] url = AppUtils.buildRequest("android/addProduct", "POST");
        // The image files go as the third argument, and the "addproduct" tag makes onResponse
        // clear the form on success.
        RequestTask rt = new RequestTask(this, postData, imgs, null, "addproduct");
        rt.listener = this;
        rt.execute(url);
    }
}
