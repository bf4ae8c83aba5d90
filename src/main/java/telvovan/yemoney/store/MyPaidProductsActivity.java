/*
 * Shows the user's paid products in a table that grows page by page as the scroll view reaches its
 * bottom. When the launching intent carries "clnt", that value and a second title are used for
 * every request. loadPaidProducts posts the last received id and search text; onResponse hands the
 * parsed rows to displayProducts, which appends them and remembers the last id for the next page.
 * print renders the main layout to a bitmap, writes it as a one-page PDF and sends that file to
 * the system print service.
 */
package telvovan.yemoney.store;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import telvovan.yemoney.R;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;

public class MyPaidProductsActivity extends AppCompatActivity implements ResponseListener, ScrollViewListener {
    public ArrayList<HashMap<String, String>> paidProducts;
    public String lastId = "0";
    /**
     * Numeric copy of lastId. A non-numeric id makes parseInt throw inside onResponse's try block,
     * where it becomes the read-error message.
     */
    public int lastIdNum = 0;
    private pl.droidsonroids.gif.GifImageView loadingDialog;
    private String[] responseArgs;
    private String requestState = "0";
    private TableLayout table;
    private EditText searchInput;
    /**
     * Size of the last non-empty page. Scrolling fetches more only when this reached 50.
     */
    private int rowCount = 0;
    private ScrollViewExt scrollView;
    private String clientName = "";
    private String title = "مبيعاتي";

    @Override
    public void onResponse(String data, String reqTypeName, String... requestArgs) {
        responseArgs = requestArgs;
        String errorMsg = "";
        try {
            JSONObject json = new JSONObject(data);
            String successMsg = json.getString("success");
            errorMsg = json.getString("error");
            if (!successMsg.equals("") && errorMsg.equals("")) {
                if (reqTypeName.equals("getpaidproducts")) {
                    paidProducts = AppUtils.parseData(json);
                    displayProducts();
                }
            }
        } catch (Exception e) {
            errorMsg = "خطأ اثناء قراءة البيانات";
            e.printStackTrace();
        }
        if (!errorMsg.equals("")) {
            AppUtils.showMessage(this, errorMsg, null,null, 1);
        }
        AppUtils.hideLoading(this, loadingDialog);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // We take the last child in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Distance between the bottom of the last child and the bottom of the visible area.
        // Example: child bottom 2000, height 800, scrollY 1200 gives 0, so the next page loads.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0 && rowCount >= 50) {
            loadPaidProducts();
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_my_paid_products);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "clnt" value is sent with every request, and its presence selects the second
            // title.
            if (extras.get("clnt") != null) {
                clientName = extras.getString("clnt");
                title = "مشترياتي";
            }
        }

        initViews();
        AppUtils.setupToolbarWithMenu(this, title, "currmypaidproducts");
        loadPaidProducts();
    }

    public void initViews() {
        table = (TableLayout) findViewById(R.id.table);
        searchInput = (EditText) findViewById(R.id.search);
        scrollView = (ScrollViewExt) findViewById(R.id.scroll);
        scrollView.setScrollViewListener(this);
    }

    public void print(View v) {
        View content = getWindow().findViewById(R.id.relmain);
        Bitmap bitmap = captureView(content);
        printBitmap(bitmap);
    }

    public TextView createCell(String cellContent, boolean header) {
        TextView cell = new TextView(this);
        cell.setText(cellContent);
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundResource(R.drawable.pr_border_row_table);
        cell.setPadding(10, 4, 10, 4);
        cell.setTextColor(Color.parseColor("#000000"));

        if (header) {
            // Header cells get a second background that replaces the bordered one set above.
            cell.setBackgroundResource(R.drawable.pr_border_row_table_bk);
        }
        return cell;
    }

    public void displayProducts() {
        if (paidProducts != null && paidProducts.size() > 0) {
            rowCount = paidProducts.size();
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            TableRow headerRow = new TableRow(this);
            headerRow.setLayoutParams(lp);
            headerRow.addView(createCell("المنتج", true));
            headerRow.addView(createCell("السعر", true));
            headerRow.addView(createCell("الكمية", true));
            headerRow.addView(createCell("الاجمالي", true));
            // The header is added only to an empty table, so later pages add data rows only.
            // search empties the table so that a fresh header follows.
            if (table.getChildCount() == 0)
                table.addView(headerRow);

            for (int i = 0; i < paidProducts.size(); i++) {
                HashMap<String, String> currMap = paidProducts.get(i);

                TableRow row = new TableRow(this);
                row.setLayoutParams(lp);
                row.addView(createCell(currMap.get("product_name"), false));
                row.addView(createCell(currMap.get("price"), false));
                row.addView(createCell(currMap.get("qty"), false));
                row.addView(createCell(currMap.get("sumitem"), false));
                table.addView(row);
                // After the loop, lastId holds the last row's id, and the next request continues
                // after it.
                lastId = currMap.get("id");
                lastIdNum = Integer.parseInt(currMap.get("id"));
            }
        }
    }

    public void loadPaidProducts() {
        loadingDialog = AppUtils.showLoading(this);

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("isserver", "1");
        dataMap.put("lastid", lastId);
        dataMap.put("txtsearch", searchInput.getText().toString());
        dataMap.put("clnt", clientName);

        requestState = "0";
        String[] requestParams = AppUtils.buildRequest("android/getPaidProducts", "POST");
        RequestTask request = new RequestTask(this, dataMap, null, null, "getpaidproducts");
        request.listener = MyPaidProductsActivity.this;
        request.execute(requestParams);
    }

    public void search(View v) {
        lastId = "0";
        lastIdNum = 0;
        // The table is cleared before loading so the new results start from the top with a new
        // header.
        table.removeAllViews();
        loadPaidProducts();
    }

    public static Bitmap captureView(View view) {
        // The view must already be laid out with a non-zero width and height, because createBitmap
        // throws for a zero size.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            // The background, or plain white, is drawn first, and the view draws over it so
            // transparent areas are not left empty.
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);
        return screenshot;
    }

    private void printBitmap(Bitmap bitmap) {
        // The PDF path runs only above KitKat; other devices get a message instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            PdfDocument document = new PdfDocument();
            // The single page is sized to the bitmap's pixel size, so the capture fills it at 0,0.
            PdfDocument.PageInfo.Builder pageBuilder = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1);
            PdfDocument.Page page = document.startPage(pageBuilder.create());
            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);

            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);

            // The current time in the name gives each export its own file in the app's external
            // files directory.
            String targetPdf = getExternalFilesDir(null) + "/invo_no_" + String.valueOf(System.currentTimeMillis()) + ".pdf";
            File filePath = new File(targetPdf);

            try (FileOutputStream out = new FileOutputStream(filePath)) {
                document.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                document.close();
                return;
            }

            // close the document
            document.close();

            PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
            // The adapter receives the path, so the print service reads the file that was just
            // written.
            PdfPrintAdapter printAdapter = new PdfPrintAdapter(this, targetPdf);
            String jobName = getString(R.string.app_name) + " تصدير";
            if (printManager != null) {
                printManager.print(jobName, printAdapter, null);
            }
        } else {
            Toast.makeText(this, "الاصدار للجهاز الخاص بك لا يدعم هذه الميزة", Toast.LENGTH_SHORT).show();
        }
    }
}
