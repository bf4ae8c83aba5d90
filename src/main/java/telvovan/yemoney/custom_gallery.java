/*
 * Reads the image paths, newest first, into paths, which the grid adapter shows at the same
 * positions. A checked grid position therefore maps straight to paths.get(position). With nothing
 * checked, ok finishes without setting a result.
 */
package telvovan.yemoney;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import telvovan.yemoney.store.GalleryAdapter;

/** Picks images from the device's pictures; returns extra "data" = the chosen paths joined by "|". */
public class custom_gallery extends AppCompatActivity {
    private final ArrayList<String> paths = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery);
        setTitle("اختر الصور");
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        grid = findViewById(R.id.gridgallery);
        grid.setAdapter(new GalleryAdapter(this, paths));
    }

    public void ok(View v) {
        StringBuilder data = new StringBuilder();
        SparseBooleanArray checked = grid.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                // The separator goes before each path but the first; e.g. checked positions 0 and
                // 2 give "a|c".
                data.append(data.length() > 0 ? "|" : "").append(paths.get(i));
            }
        }
        // With no selection no result is set, so the caller gets the default cancelled code.
        if (data.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("data", data.toString()));
        }
        finish();
    }
}
