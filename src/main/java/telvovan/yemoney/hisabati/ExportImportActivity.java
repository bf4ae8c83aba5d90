/*
 * Copies the app's SQLite database file, "databasehisabati", to and from external storage. Export
 * writes it to a fixed backup path under the external storage root, creating the folders first.
 * Import takes two steps: showFileChooser lets the user pick a file, and onActivityResult turns
 * the returned Uri into a path kept in dbPath. mimport then copies that file over the app
 * database. Each step reports its outcome in the pathdb or resExport text view, and the copy
 * methods also show a toast.
 */
package telvovan.yemoney.hisabati;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import telvovan.yemoney.R;
import telvovan.yemoney.hisabati.data.AppUtils;

public class ExportImportActivity extends AppCompatActivity {
    public TextView pathdb;
    /**
     * Path of the file chosen for import; only onActivityResult sets it, so mimport copies from
     * whatever file was picked last.
     */
    public String dbPath = "";
    public TextView resExport;

    private void importDatabase() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // Writability of the storage root is the only condition checked before copying; when
            // it is false, nothing is copied and the message asks for the permission.
            if (sd.canWrite()) {
                // Overwrite the app database with the chosen file
                File currentDB = getDatabasePath("databasehisabati");
                File backupDB = new File(dbPath);
                // Opening a FileOutputStream on the database path truncates it, so the chosen
                // file's bytes replace the whole database. try-with-resources closes both channels
                // even when the copy throws.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(getBaseContext(), currentDB.toString(),
                        Toast.LENGTH_LONG).show();
                pathdb.setText("تم استيراد قاعدة البيانات بنجاح!");
            } else {
                pathdb.setText("الرجاء اتاحة الصلاحيات للتطبيق لكي نتمكن من حفظ قاعدة البيانات في مجلد الملفات الخاص بالهاتف!");
            }

        } catch (Exception  e) {
            // Any failure, such as the chosen path not opening, lands here and shows the exception
            // text in a toast.
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG)
                    .show();
            pathdb.setText("لم يتم استيراد قاعدة البيانات بنجاح! خطأ");
        }
    }

    private void exportDatabase() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                File file = new File(Environment.getExternalStorageDirectory() + "/DaftarHisabati/backups/databases");
                if (!file.exists()) {
                    // mkdirs creates every missing parent folder, and a false return means the
                    // folders could not be made, so the method stops before writing the copy.
                    if (!file.mkdirs()) {
                        resExport.setText("الرجاء اتاحة الصلاحيات للتطبيق لكي نتمكن من حفظ قاعدة البيانات في مجلد الملفات الخاص بالهاتف!");
                        return;
                    }
                }
                String backupDBPath = "/DaftarHisabati/backups/databases/databasehisabati";
                File currentDB = getDatabasePath("databasehisabati");
                // The relative path is the folder created above plus the file name, resolved
                // against the storage root, and each export overwrites the previous backup at that
                // path.
                File backupDB = new File(sd, backupDBPath);
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // transferFrom copies from position 0 up to the size the source has at that
                    // moment.
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(getBaseContext(), backupDB.toString(), Toast.LENGTH_LONG).show();
                resExport.setText("تم تصدير قاعدة البيانات بنجاح! تستطيع ايجاد ملف قاعدة البيانت على المسار التالي: " + "/DaftarHisabati/backups/databases/databasehisabati");
            } else {
                resExport.setText("الرجاء اتاحة الصلاحيات للتطبيق لكي نتمكن من حفظ قاعدة البيانات في مجلد الملفات الخاص بالهاتف!");
            }
        } catch (Exception e) {
            resExport.setText("لم يتم تصدير قاعدة البيانات بنجاح! خطأ");
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG)
                    .show();
        }
    }


    /**
     * Layout click handler that sets the progress text and then copies on the UI thread. Every
     * branch of exportDatabase overwrites resExport, so the outcome replaces the progress text.
     */
    public void export(View v) {
        resExport.setText("جاري تصدير قاعدة البيانات...");
        exportDatabase();
    }

    public void mimport(View v) {
        pathdb.setText("جاري استيراد قاعدة البيانات...");
        importDatabase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one passed by showFileChooser; other results and cancelled
        // picks leave dbPath unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                Toast.makeText(ExportImportActivity.this, "File Uri: " + uri.toString(), Toast.LENGTH_SHORT).show();
                // Get the File path from the Uri
                try {
                    // getFilePath resolves the content Uri to a file-system path; if it throws,
                    // dbPath keeps its previous value and an error text is shown.
                    final String path = AppUtils.getFilePath(ExportImportActivity.this, uri);
                    dbPath = path;
                    Toast.makeText(ExportImportActivity.this, "مسار ملف قاعدة البيانت: " + path, Toast.LENGTH_SHORT).show();
                    pathdb.setText("مسار ملف قاعدة البيانات: " + path);
                } catch (Exception e) {
                    Toast.makeText(ExportImportActivity.this, "", Toast.LENGTH_SHORT).show();
                    pathdb.setText("خطأ!");
                }
            }
        }
        // This runs for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showFileChooser(View v)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered, so the picker does not check that the file is a database;
        // CATEGORY_OPENABLE limits the choices to items that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "اختر قاعدة البيانات للاستيراد"), 0);
        } catch (ActivityNotFoundException ex)
        {
            Toast.makeText(ExportImportActivity.this, "من فضلك قم بتثبيت تطبيق ادارة الملفات.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_import);
        pathdb = (TextView) findViewById(R.id.pathdb);
        resExport = (TextView) findViewById(R.id.resExport);
        // Screen tracking uses the util AppUtils, while the file path lookup above uses the data
        // AppUtils that is imported.
        telvovan.yemoney.util.AppUtils.trackScreen(ExportImportActivity.this, "استيراد وتصدير بيانات التطبيق المحاسبي", "importandexport");
    }
}
