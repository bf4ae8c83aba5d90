package telvovan.yemoney.hisabati;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import telvovan.yemoney.R;
import telvovan.yemoney.TestSupport;
import telvovan.yemoney.hisabati.data.DbHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HbScratchShots {
    static void shot(Activity a, String name) throws Exception {
        TestSupport.idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-hisabati/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void shotDialog(android.app.Dialog d, String name) throws Exception {
        TestSupport.idle();
        View v = d.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1,v.getWidth()), Math.max(1,v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-hisabati/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        TestSupport.login("agent1", "pass1");
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        for (String[] c : new String[][]{{"Ali", "777111222"}, {"Omar", "733444555"}}) {
            ContentValues v = new ContentValues(); v.put("client_name", c[0]); v.put("client_tel", c[1]); v.put("client_address", "Sanaa"); v.put("client_trade_name", "shop");
            db.insertRow(v, "clients");
        }
        for (int i = 0; i < 4; i++) {
            ContentValues v = new ContentValues(); v.put("op_client_id", 1 + i % 2); v.put("op_toyou", i % 2 == 0 ? "500" : ""); v.put("op_mustyou", i % 2 == 1 ? "120" : "");
            v.put("op_payan", "rent " + i); v.put("op_currency_id", 1); v.put("op_date_selected", "2024-01-1" + i);
            db.insertRow(v, "operations");
        }
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shot(m, "main");
        ((DrawerLayout) m.findViewById(R.id.drawer_layout1)).openDrawer(GravityCompat.START);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shot(m, "drawer");
        shot(Robolectric.buildActivity(ClientsActivity.class).setup().get(), "clients");
        shot(Robolectric.buildActivity(CurrencyActivity.class).setup().get(), "currency");
        shot(Robolectric.buildActivity(FormClient.class, new Intent().putExtra("cid", "1")).setup().get(), "formclient");
        FormOpsActivity f = Robolectric.buildActivity(FormOpsActivity.class, new Intent().putExtra("opid", "1")).setup().get();
        shot(f, "formops");
        f.showDialog(null);
        ((android.widget.EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.clientnameSearch)).setText("");
        shotDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "dialogclient");
        shot(Robolectric.buildActivity(DetailClient.class, new Intent().putExtra("cid", "1")).setup().get(), "detailclient");
        shot(Robolectric.buildActivity(DetailOpActivity.class, new Intent().putExtra("opid", "2")).setup().get(), "detailop");
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
        r.report(null);
        shot(r, "report");
        shot(Robolectric.buildActivity(ExportImportActivity.class).setup().get(), "export");
        m.showDialog();
        shotDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "dialogmain");
    }
}
