package telvovan.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.CacheDbHelper;
import telvovan.yemoney.util.TextEncoder;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        TestSupport.grantHomePermissions();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @Test
    public void homeShowsTheUsersFigures() {
        Main2Activity home = home("agent1", "pass1");
        assertEquals("الرصيد \n25000", text(home, R.id.txtrasid));
        assertTrue(text(home, R.id.balance).startsWith("الرصيد الحالي \n25000 ريال"));
        assertEquals("التأمينات\n10000", text(home, R.id.sumtoyou));
        assertEquals("التأمينات\n10000", text(home, R.id.txtpaids));
        assertEquals("الحصالة\n1200", text(home, R.id.txthasala));
        assertEquals("شرائح\n3000", text(home, R.id.pricesim));
        assertEquals("تحويلات\n7000", text(home, R.id.texttransfers));
        // the total is the collections (the user's done operations), sims and transfers
        int collections = figure(home, R.id.txttrixs);
        assertEquals(collections + 3000 + 7000, figure(home, R.id.sum));
        assertEquals(collections, figure(home, R.id.priceallops));
        assertEquals(new TextEncoder().encode("up-key-1"), AppUtils.getPref(app, "uploaded_key"));
    }

    @Test
    public void newestUnseenAdPopsUpOnceAndNothingButTheSlidesIsCached() {
        Main2Activity home = home("agent1", "pass1");
        assertEquals("خصم 10% على باقات الانترنت@ ساعات العمل من 8 صباحاً حتى 10 مساءً@ ", text(home, R.id.adswidget));
        Dialog popup = adPopup();
        assertEquals("ساعات العمل من 8 صباحاً حتى 10 مساءً", ((TextView) popup.findViewById(R.id.txtnotepopup)).getText().toString());
        popup.findViewById(R.id.btnclose).performClick();
        assertFalse(popup.isShowing());
        assertEquals("seen", AppUtils.getPref(app, "adid2"));

        // the newest ad is seen now: reloading shows no popup, though the older ad was never seen
        ShadowDialog.reset();
        click(home, "تحديث البيانات");
        assertNull(adPopup());
        assertEquals("", AppUtils.getPref(app, "template"));
        assertEquals(java.util.Set.of("slides", "getmycids"), cached().keySet());
    }

    @Test
    public void refreshAdReloadsEveryListIntoTheCacheAndTmpSavesTheTemplate() {
        Main2Activity home = home("agent2", "pass2");
        assertEquals("تم تحديث قائمة الخدمات refresh tmp=green", ((TextView) adPopup().findViewById(R.id.txtnotepopup)).getText().toString());
        assertEquals("green", AppUtils.getPref(app, "template"));
        Map<String, Integer> rows = cached();
        Map<String, Integer> lists = new TreeMap<>();
        CacheDbHelper db = new CacheDbHelper(app);
        for (String table : new String[]{db.placesTable, db.mobileOffersTable, db.adenNetTable, db.opsGroupsTable,
                db.currencyTable, db.transportTable, db.groupsTable, db.transfersTable, db.cityTable, db.wifiNetworksTable,
                db.wifiUnitsTable, db.whyUnitsTable, db.mtnUnitsTable, db.mtnOffersTable, db.sabaUnitsTable,
                db.mobileUnitsTable, db.adslTable, db.bankUnitsTable, db.bankServicesTable, "getsabaoffers",
                "getsbayoffers", "getmycids"}) {
            lists.put(table, rows.get(table));
        }
        assertFalse(lists.toString(), lists.containsValue(null));
        assertEquals(Integer.valueOf(1), lists.get("getmycids"));
        assertTrue(AppUtils.getPref(app, "place_2").contains("مركز المعلا"));
        // agent2 is no trader: the store's own entries stay hidden
        NavigationView nav = home.findViewById(R.id.navigation_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_my_store).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_my_sales).isVisible());
    }

    @Test
    public void sliderShowsTheServersSlidesAndMovesOnByItself() {
        Main2Activity home = home("agent1", "pass1");
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("uploads/home_slide1.png", home.slides.get(0).get("path"));
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
        TestSupport.waitFor(() -> {
            for (ImageView page : TestSupport.views(pager, ImageView.class)) {
                Object url = page.getTag(R.id.image_loader_url);
                if (url != null && url.toString().equals(AppUtils.baseUrl + "uploads/home_slide1.png")) {
                    return page.getDrawable() instanceof BitmapDrawable;
                }
            }
            return false;
        });
    }

    @Test
    public void refreshAllDataAsksTheServerForTheWifiUnitsToo() throws Exception {
        Main2Activity home = home("agent1", "pass1");
        Map<String, String> asked = new java.util.concurrent.ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.put(exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = AppUtils.baseUrl;
        AppUtils.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            home.refreshAllData();
            TestSupport.idle();
        } finally {
            AppUtils.baseUrl = base;
            server.stop(0);
        }
        assertTrue(asked.get("/android/getWifiNetworks").contains("isserver=1"));
        assertTrue(asked.get("/android/getWifiUnits").contains("isserver=1"));
    }

    @Test
    public void destroyedHomeStopsTheSliderAndTheChatStatusUpdates() {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class,
                TestSupport.login("agent1", "pass1")).setup();
        TestSupport.idle();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        int shown = pager.getCurrentItem();
        controller.pause().stop().destroy();
        // the slider moves on every 5 s, the chat status goes every 5 min
        long end = System.currentTimeMillis() + 6000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(shown, pager.getCurrentItem());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long tasks = pool.getTaskCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        TestSupport.idle();
        assertEquals(tasks, pool.getTaskCount());
    }

    @Test
    public void everyTileAndDrawerEntryOpensItsScreen() throws Exception {
        Main2Activity home = home("agent1", "pass1");
        Map<String, Class<?>> tiles = new HashMap<>();
        tiles.put("phone", SadadActivity.class);
        tiles.put("adsl", AdslActivity.class);
        tiles.put("transfer", TransferActivity.class);
        tiles.put("mngr", telvovan.yemoney.hisabati.ClientsActivity.class);
        tiles.put("bulk", OpsActivity.class);
        tiles.put("sim", ServiceActivity.class);
        tiles.put("another", telvovan.yemoney.hisabati.MainActivity.class);
        for (Map.Entry<String, Class<?>> tile : tiles.entrySet()) {
            View v = home.getWindow().getDecorView().findViewWithTag(tile.getKey());
            opens(home, v, tile.getValue(), label(v));
        }
        int[] ids = {R.id.txtreport, R.id.txtkhazna, R.id.bankcard, R.id.store, R.id.sadidli, R.id.myaccount,
                R.id.adsdata, R.id.chatmeb, R.id.winner, R.id.sndfme, R.id.txtlogout, R.id.txthasala, R.id.txttrixs};
        Class<?>[] screens = {telvovan.yemoney.hisabati.ReportActivity.class, KhaznaActivity.class,
                BankArgamActivity.class, telvovan.yemoney.store.CategoryActivity.class, SadidliActivity.class,
                ProfileActivity.class, AdsActivity.class, telvovan.yemoney.nagrat.NagratActivity.class,
                telvovan.yemoney.yrbso.WinnersActivity.class, telvovan.yemoney.yrbso.SndfmeActivity.class,
                telvovan.yemoney.settings.SettingsActivity.class, telvovan.yemoney.yrbso.HasalaActivity.class,
                telvovan.yemoney.hisabati.ReportActivity.class};
        for (int i = 0; i < ids.length; i++) {
            View v = home.findViewById(ids[i]);
            View tile = v.hasOnClickListeners() ? v : (View) v.getParent();
            opens(home, tile, screens[i], text(home, ids[i]).replaceAll("[^\\u0600-\\u06FF ]", "").trim());
        }
        opens(home, find(home, "الدردشة"), telvovan.yemoney.nagrat.NagratActivity.class, null);

        NavigationView nav = home.findViewById(R.id.navigation_view);
        Object[][] entries = {{R.id.nav_ops, OpsActivity.class}, {R.id.nav_profile, ProfileActivity.class},
                {R.id.nav_report, telvovan.yemoney.hisabati.ReportActivity.class}, {R.id.nav_about, AbountActivity.class},
                {R.id.nav_notes, NotesActivity.class}, {R.id.nav_update, UpdateActivity.class},
                {R.id.nav_place, PlaceActivity.class}, {R.id.nav_manage, InfoBank.class}, {R.id.nav_info, InfoActivity.class},
                {R.id.nav_verify, NumberDevice.class}, {R.id.nav_device, telvovan.yemoney.store.ProductsActivity.class},
                {R.id.nav_web, WebAccessActivity.class}, {R.id.nav_daily, DailyActivity.class},
                {R.id.nav_paids, PaidsActivity.class}, {R.id.nav_web1, WebActivity1.class}, {R.id.nav_map, MapsActivity.class},
                {R.id.nav_clients, telvovan.yemoney.hisabati.ClientsActivity.class},
                {R.id.nav_my_prcnt, MyPrcntsActivity.class}, {R.id.nav_wifi, telvovan.yemoney.wifi.MyWifiNetsActivity.class},
                {R.id.nav_settings, telvovan.yemoney.settings.SettingsActivity.class}, {R.id.nav_sim, SimActivity.class},
                {R.id.nav_my_store, telvovan.yemoney.store.MyProductsActivity.class},
                {R.id.nav_my_sales, telvovan.yemoney.store.MyPaidProductsActivity.class},
                {R.id.nav_my_buyes, telvovan.yemoney.store.MyPaidProductsActivity.class}, {R.id.nav_ads, AdsActivity.class},
                {R.id.nav_my_app, telvovan.yemoney.myapp.ItemsActivity.class},
                {R.id.nav_hisabi, telvovan.yemoney.hisabati.MainActivity.class}};
        for (Object[] e : entries) {
            MenuItem item = nav.getMenu().findItem((Integer) e[0]);
            assertTrue(item.getTitle().toString(), item.isVisible());
            nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            opened(home, (Class<?>) e[1], item.getTitle().toString());
        }
        assertEquals(nav.getMenu().size() - 1, entries.length);
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void passcodeGatesTheHome() {
        AppUtils.savePref(app, "ispass_code", "1");
        AppUtils.savePref(app, "pass_code", "4321");
        Main2Activity wrong = home("agent3", "pass3");
        assertEquals("", text(wrong, R.id.txtrasid));
        enterPasscode("1111");
        assertTrue(wrong.isFinishing());
        assertEquals("", text(wrong, R.id.txtrasid));

        Main2Activity right = TestSupport.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        enterPasscode("4321");
        TestSupport.idle();
        assertFalse(right.isFinishing());
        assertEquals("الرصيد \n500", text(right, R.id.txtrasid));
    }

    @Test
    public void fingerprintOfferRightAfterLoginSavesTheEncryptedLogin() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // opened without the login's extras (not right after a login): no offer
        Intent afterLogin = TestSupport.login("agent1", "pass1");
        TestSupport.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        assertNull(dialogWith(R.id.btnswitchfinger));

        Main2Activity home = TestSupport.start(Main2Activity.class, afterLogin);
        dialogWith(R.id.btnswitchfinger).findViewById(R.id.btnswitchfinger).performClick();
        assertEquals("1", AppUtils.getPref(app, "isfinger"));
        assertNotEquals("agent1", AppUtils.getPref(app, "un"));
        assertEquals(AppUtils.encrypt("agent1", home), AppUtils.getPref(app, "un"));
        assertEquals(AppUtils.encrypt("pass1", home), AppUtils.getPref(app, "up"));
    }

    /** Signs in and opens the home with the intent the login screen starts. */
    private Main2Activity home(String un, String up) {
        Intent intent = TestSupport.login(un, up);
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.start(Main2Activity.class, intent);
    }

    private static void enterPasscode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static void opens(Main2Activity home, View tile, Class<?> screen, String title) throws Exception {
        tile.performClick();
        opened(home, screen, title);
    }

    /** The screen started last is that one; a plain titled screen opens under the caller's label. */
    private static void opened(Main2Activity home, Class<?> screen, String title) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (title != null && TitledActivity.class.isAssignableFrom(screen)) {
            TitledActivity shown = Robolectric.buildActivity(screen.asSubclass(TitledActivity.class), intent).setup().get();
            assertEquals(title, shown.getTitle().toString());
        }
    }

    private static Dialog adPopup() {
        return dialogWith(R.id.txtnotepopup);
    }

    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Rows of each table of the cache database. */
    private Map<String, Integer> cached() {
        SQLiteDatabase db = new CacheDbHelper(app).getReadableDatabase();
        Map<String, Integer> rows = new TreeMap<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(0), (int) android.database.DatabaseUtils.queryNumEntries(db, c.getString(0)));
            }
        }
        return rows;
    }

    private static String label(View tile) {
        return TestSupport.views(tile, TextView.class).get(tile instanceof TextView ? 0 : 1).getText().toString();
    }

    private static View find(Main2Activity home, String text) {
        for (TextView v : TestSupport.views(home.getWindow().getDecorView(), TextView.class)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no view reads " + text);
    }

    private static void click(Main2Activity home, String text) {
        find(home, text).performClick();
        TestSupport.idle();
    }

    private static String text(Main2Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static int figure(Main2Activity home, int id) {
        return Integer.parseInt(text(home, id).split("\n")[1].trim());
    }
}
