/*
 * Runs the home screen: after a permission check and an optional passcode it builds the navigation
 * drawer, binds and styles the icon-font labels, and starts asynchronous POST requests through
 * RequestTask. Each reply comes back to onResponse with the tag the task was created with.
 * onResponse turns the reply's data array into lists of string maps and passes them to cache
 * methods that write to CacheDbHelper, or it fills the report labels, the scrolling ads text and
 * the image slider. Most load methods share isServerFlag: each sends it as isserver and then
 * resets it to "0". A Timer advances the slider, and a Handler posts a chat status request every
 * five minutes; onDestroy stops both.
 */
package telvovan.yemoney;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telvovan.yemoney.image.ImageLoader;
import telvovan.yemoney.util.ZoomPageTransformer;
import telvovan.yemoney.util.RequestTask;
import telvovan.yemoney.util.ResponseListener;
import telvovan.yemoney.util.SlowScroller;
import telvovan.yemoney.util.AppUtils;
import telvovan.yemoney.util.TextEncoder;
import telvovan.yemoney.util.CacheDbHelper;
import telvovan.yemoney.util.SliderAdapter;
import telvovan.yemoney.myapp.ItemsActivity;
import telvovan.yemoney.nagrat.CheckConnectivity;
import telvovan.yemoney.nagrat.NagratActivity;
import telvovan.yemoney.settings.OnClearFromRecentService;
import telvovan.yemoney.settings.SettingsActivity;
import telvovan.yemoney.hisabati.ClientsActivity;
import telvovan.yemoney.hisabati.MainActivity;
import telvovan.yemoney.hisabati.ReportActivity;
import telvovan.yemoney.store.CategoryActivity;
import telvovan.yemoney.store.MyPaidProductsActivity;
import telvovan.yemoney.store.MyProductsActivity;
import telvovan.yemoney.store.ProductsActivity;
import telvovan.yemoney.wifi.MyWifiNetsActivity;
import telvovan.yemoney.yrbso.HasalaActivity;
import telvovan.yemoney.yrbso.SndfmeActivity;
import telvovan.yemoney.yrbso.WinnersActivity;

/**
 * Implements the drawer's item listener and ResponseListener, so every RequestTask started here
 * can hand its reply back to onResponse together with its string tag and params.
 */
public class Main2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,ResponseListener{


    protected Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView titleLabel;
    private View contentView;
    public TextView greetingText;
    private TextView balanceText;
    private ImageLoader imageLoader;
    public ImageView logoImage;
    private CacheDbHelper cacheDb;
    public HashMap<String, String> clientInfo;
    /**
     * Sent as the isserver parameter by most load methods. Each of those methods reads it and at
     * once resets it to "0", so a caller that wants "1" must set it right before every single
     * call, as refreshAllData does. getReport, loadAds, loadMyCids, loadMobileOffers and
     * loadSlider neither read nor reset it.
     */
    private String isServerFlag = "0";
    protected boolean initialized = false;

    public static boolean isActive = false;
    private TextView adsText;
    private TextView reportText;
    private TextView bankCardText;
    private HorizontalScrollView topScroll;
    private HorizontalScrollView historyScroll;
    private TextView allOpsPriceText;
    private TextView simPriceText;
    private TextView transfersTotalText;
    private TextView sumTotalText;
    private TextView myAccountText;
    private TextView treasuryText;
    private TextView insuranceText;
    private TextView sendMeText;
    private TextView winnersText;
    /**
     * Drives SlideTimerTask. startSlideTimer cancels any previous instance before creating a new
     * one, and onDestroy cancels the current one.
     */
    private Timer slideTimer;
    /**
     * Kept so that onDestroy can remove the self-reposting chat status runnable that
     * scheduleChatStatusUpdate installs.
     */
    private Handler chatHandler;
    /**
     * Static, so the flag lasts as long as the process: the connectivity receiver is registered on
     * the application context at most once, even when this activity is created again.
     */
    private static boolean receiverRegistered;
    /**
     * The params handed back with the most recent reply. showSlides, the getplaces branch and
     * every cache method write to the database only when this array is non-null and its first
     * element equals "0".
     */
    private String[] lastRequestParams;
    /**
     * Slide rows last passed to showSlides, or null. The timer task compares slideIndex with its
     * size to decide when to wrap.
     */
    public ArrayList<HashMap<String,String>> slides;
    /**
     * Next pager page that the timer shows. showSlides resets it to 0 before a new timer starts,
     * so the first tick shows page 0.
     */
    private int slideIndex = 1;
    private TextView adsDataText;
    private TextView sadidliText;
    private ViewPager adsPager;
    private TextView sumsText;
    private TextView rasidText;
    private TextView simsText;
    /**
     * Icon font loaded from assets in bindViews. Every label that shows an AppUtils.getIcon string
     * gets this typeface, including labels that mix a glyph with Arabic text.
     */
    private Typeface iconTypeface;
    private TextView logoutText;
    private TextView collectionsText;
    private TextView transfersText;
    private TextView paidsText;
    private TextView qrIcon;
    private TextView bulkIcon;
    private TextView sumsIcon;
    private TextView rasidIcon;
    private TextView transfersIcon;
    private TextView simsIcon;
    private TextView paidsIcon;
    private TextView hasalaIcon;
    private TextView hasalaText;
    private TextView chatText;
    private TextView storeText;
    private TextView phoneIcon;
    private TextView servicesIcon;
    private TextView transferIcon;
    private TextView simIcon;
    private TextView managerIcon;

    /**
     * Requests android/getMobileOffers with isserver fixed at "1" and leaves isServerFlag as it
     * is. The getmobileoffers reply goes through AppUtils.parseData to cacheMobileOffers.
     */
    private void loadMobileOffers(){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver","1");
        String[] urlValues = AppUtils.buildRequest("android/getMobileOffers","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getmobileoffers");
        task.listener = this;
        // The thread pool lets this request run alongside the many others that refreshAllData
        // starts, instead of waiting behind them on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }
    /**
     * Gives the six large service icons and the settings label the icon typeface and their glyphs.
     * It reads views and iconTypeface that bindViews assigns, so it must run only after both are
     * set, which bindViews ensures by calling it right after loading the font.
     */
    private void setupIconFonts() {
        managerIcon.setTypeface(iconTypeface);
        bulkIcon.setTypeface(iconTypeface);
        transferIcon.setTypeface(iconTypeface);
        simIcon.setTypeface(iconTypeface);
        servicesIcon.setTypeface(iconTypeface);
        phoneIcon.setTypeface(iconTypeface);
        phoneIcon.setText(AppUtils.getIcon(this,"fa_mobile"));
        servicesIcon.setText(AppUtils.getIcon(this,"fa_th_large"));
        transferIcon.setText(AppUtils.getIcon(this,"fa_usd"));
        simIcon.setText(AppUtils.getIcon(this,"fa_save"));
        bulkIcon.setText(AppUtils.getIcon(this,"fa_list_ul"));
        managerIcon.setText(AppUtils.getIcon(this,"fa_users"));
        // 40 sp for the large service tiles; styleIconText uses 20 for the small report icons.
        // setTextSize(float) takes scaled pixels.
        final float textSize = 40.0f;
        managerIcon.setTextSize(textSize);
        bulkIcon.setTextSize(textSize);
        simIcon.setTextSize(textSize);
        transferIcon.setTextSize(textSize);
        servicesIcon.setTextSize(textSize);
        phoneIcon.setTextSize(textSize);
        // Padding is in pixels: 15 above and 15 below each glyph, none at the sides, so the tiles
        // stay narrow in the horizontal scroll rows.
        managerIcon.setPadding(0,15,0,15);
        bulkIcon.setPadding(0,15,0,15);
        simIcon.setPadding(0,15,0,15);
        transferIcon.setPadding(0,15,0,15);
        servicesIcon.setPadding(0,15,0,15);
        phoneIcon.setPadding(0,15,0,15);
        logoutText.setTypeface(iconTypeface);
        // The wrench glyph and the Arabic word share one label, so the whole label uses the icon
        // typeface.
        logoutText.setText(AppUtils.getIcon(this,"fa_wrench")+" الاعدادات ");
    }
    /**
     * Binds the views and sets up the UI.
     */
    private void bindViews() {
        // A stored sms_rcvr value replaces AppUtils.smsReceiver only when it is non-null,
        // non-empty and contains the digit 7. In every other case the value already in
        // AppUtils.smsReceiver stays.
        String smsReceiver  = AppUtils.getPref(this,"sms_rcvr");
        if(smsReceiver != null && !smsReceiver.equals("") && smsReceiver.contains("7") ){
            AppUtils.smsReceiver = smsReceiver;
        }
        bankCardText = (TextView)findViewById(R.id.bankcard);
        // Created before any request reply can arrive. The cache methods, showSlides and the
        // getmycids and getplaces branches of onResponse all write through this helper.
        cacheDb = new CacheDbHelper(this);

        collectionsText = (TextView) findViewById(R.id.txttrixs);
        adsDataText = (TextView)findViewById(R.id.adsdata);

        qrIcon =  (TextView) findViewById(R.id.icontrixs);

        paidsText = (TextView) findViewById(R.id.txtpaids);
        paidsIcon =  (TextView) findViewById(R.id.iconpaids);
        sumsIcon =  (TextView) findViewById(R.id.iconsums);
        sumsText = (TextView) findViewById(R.id.txtsums);

        transfersIcon =  (TextView) findViewById(R.id.icontransfers);
        transfersText = (TextView) findViewById(R.id.texttransfers);
        rasidIcon =  (TextView) findViewById(R.id.iconrasid);
        rasidText = (TextView) findViewById(R.id.txtrasid);
        simsIcon =  (TextView) findViewById(R.id.iconsims);
        simsText = (TextView) findViewById(R.id.textsims);
        hasalaIcon =  (TextView) findViewById(R.id.iconhasala);
        hasalaText = (TextView) findViewById(R.id.txthasala);
        sadidliText = (TextView)findViewById(R.id.sadidli);

        insuranceText = (TextView)findViewById(R.id.sumtoyou);
        logoutText = (TextView)findViewById(R.id.txtlogout);
        reportText = (TextView)findViewById(R.id.txtreport);
        adsText = (TextView)findViewById(R.id.adswidget);

        adsPager = (ViewPager)findViewById(R.id.viewPager);

        allOpsPriceText = (TextView)findViewById(R.id.priceallops);
        simPriceText = (TextView)findViewById(R.id.pricesim);
        transfersTotalText = (TextView)findViewById(R.id.transfers);
        sumTotalText = (TextView)findViewById(R.id.sum);
        balanceText = (TextView)findViewById(R.id.balance);

        phoneIcon = (TextView)findViewById(R.id.iconphone);
        servicesIcon = (TextView)findViewById(R.id.anothersrvc);
        transferIcon = (TextView)findViewById(R.id.icontransfer);
        simIcon = (TextView)findViewById(R.id.iconsim);
        bulkIcon = (TextView)findViewById(R.id.iconbulkpaid);
        managerIcon = (TextView) findViewById(R.id.iconmngr);
        topScroll = (HorizontalScrollView) findViewById(R.id.oqie);
        // Both horizontal rows start scrolled to their left end.
        topScroll.fullScroll(View.FOCUS_LEFT);

        historyScroll = (HorizontalScrollView) findViewById(R.id.hisqr);
        historyScroll.fullScroll(View.FOCUS_LEFT);


        // Must come before setupIconFonts and styleIconLabels, which both read this field.
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        setupIconFonts();
        // Report and settings labels get their click handling here in code; each opens its screen
        // in a new Intent.
        reportText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Main2Activity.this,ReportActivity.class);
                startActivity(intent);
            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Main2Activity.this,SettingsActivity.class);
                startActivity(intent);
            }
        });
        winnersText = (TextView)findViewById(R.id.winner);
        winnersText.setText(AppUtils.getIcon(this,"fa_gift")+" المسابقات ");
        winnersText.setTypeface(iconTypeface);
        sendMeText = (TextView)findViewById(R.id.sndfme);
        sendMeText.setText(AppUtils.getIcon(this,"fa_send_o")+" غذي حسابك بنفسك ");
        sendMeText.setTypeface(iconTypeface);

        treasuryText = (TextView)findViewById(R.id.txtkhazna);
        treasuryText.setText(AppUtils.getIcon(this,"fa_suitcase")+" الخزنة ");
        treasuryText.setTypeface(iconTypeface);
        reportText.setText(AppUtils.getIcon(this,"fa_file_text_o")+" تقرير ");
        reportText.setTypeface(iconTypeface);
        bankCardText.setText(AppUtils.getIcon(this,"fa_bank")+" بنك الكروت ");
        bankCardText.setTypeface(iconTypeface);
        // Called only after all seven small icons and their value labels have been looked up
        // above, since it styles every one of them.
        styleIconLabels();

        storeText  = (TextView)findViewById(R.id.store);
        storeText.setText(AppUtils.getIcon(this,"fa_truck")+" المتجر الإلكتروني ");
        storeText.setTypeface(iconTypeface);

        myAccountText  = (TextView)findViewById(R.id.myaccount);
        myAccountText.setText(AppUtils.getIcon(this,"fa_user_md")+" حسابي ");
        myAccountText.setTypeface(iconTypeface);
        adsDataText.setText(AppUtils.getIcon(this,"fa_bullhorn")+" العروض والإعلانات ");
        adsDataText.setTypeface(iconTypeface);
        sadidliText.setText(AppUtils.getIcon(this,"fa_github")+" سددلي ");
        sadidliText.setTypeface(iconTypeface);
        chatText  = (TextView)findViewById(R.id.chatmeb);
        chatText.setText(AppUtils.getIcon(this,"fa_comments")+" شات آب ");
        chatText.setTypeface(iconTypeface);


        // Pager height by screen size. For example 1080 falls in the range above 800 up to 1280
        // and gets 300, while 720 gets 200. A value above 1280 returns early; as this is the last
        // step, that return only skips the height change.
        int screenSize =  AppUtils.getScreenSize(this);

        ViewGroup.LayoutParams params = adsPager.getLayoutParams();

        // Larger screens keep the layout's own height.
        if(screenSize >   800 && screenSize <= 1280){
            params.height = 300;
        }
        else if(screenSize <= 800){
            params.height = 200;
        }
        else{
            return;
        }

        adsPager.setLayoutParams(params);
    }

    /**
     * Requests the missing permissions; returns true when all of them are granted.
     */
    private boolean checkPermissions() {
        // Each permission is checked on its own and only the missing ones are collected, so a
        // device that has already granted all five gets no request at all.
        int storagePermission =  ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneStatePermission =  ContextCompat.checkSelfPermission(this,  Manifest.permission.READ_PHONE_STATE);
        int internetPermission =  ContextCompat.checkSelfPermission(this,  Manifest.permission.INTERNET);
        int wifiStatePermission =  ContextCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_WIFI_STATE);
        int networkStatePermission =  ContextCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_NETWORK_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (wifiStatePermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (networkStatePermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1 marks this request. The method returns false right after asking,
            // without waiting for the answer, so onCreate shows its message and finishes, and the
            // check runs again the next time the activity is created.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);

            return false;

        }


        return  true;
    }

    /**
     * Shows an ad popup with its text and an optional image. The context is cast to Activity to
     * get the layout inflater, so callers must pass an Activity; onResponse passes this. Closing
     * through the button writes the adid pref that the getads branch of onResponse checks before
     * showing the popup again.
     */
    public static void showNoteDialog(final Context context,String txt,final String ad_id,String img,final String ad_action,final String ad_link) {
        final Activity activity    = (Activity) context;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = activity.getLayoutInflater();
        View viewInflated = inflater.inflate(R.layout.custom_popup_note, null);

        TextView titleView = (TextView) viewInflated.findViewById(R.id.txtnotepopup);
        ImageView imageView = (ImageView) viewInflated.findViewById(R.id.logtop);

        // Only paths containing "jpg" load an image. "@" and ".." are removed before baseUrl is
        // prefixed, so "@uploads/a.jpg" becomes baseUrl followed by "uploads/a.jpg".
        if( img.contains("jpg")){
            ImageLoader imageLoader = new ImageLoader(context);
            String imgTx = img.replace("@","").replace("..","");
            // A failed image load is caught and ignored, so the dialog still opens with its text.
            try {
                imageLoader.displayImage(AppUtils.baseUrl+imgTx,imageView);
            }catch(Exception ef){

            }
        }
        titleView.setText(txt);
        builder.setCancelable(true);
        builder.setView(viewInflated);
        builder.create();
        final android.app.AlertDialog dialog = builder.create();
        // The window is set up before show(): a custom animation style and a transparent
        // background, so only the inflated layout's own shape is visible.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Button btnok = (Button) viewInflated.findViewById(R.id.btnclose);
        btnok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                dialog.dismiss();
                AppUtils.savePref(context,"adid"+ad_id,"seen");
                // The ad opens its action when the action is non-empty or the link contains http;
                // an empty action with a link starting with https still triggers it. The pref is
                // written first, so the ad counts as seen whether or not an action follows.
                if(!ad_action.equals("") || ad_link.contains("http")){
                    AppUtils.openAdAction(context,ad_action,ad_link);

                }
            }
        });

    }
    /**
     * Load banks services.
     */
    public void loadBankServices(){
        // Sends action getbanksrvs to android/bankMngr. loadBankUnits posts to the same endpoint
        // with a different action, and the two replies are told apart only by their tags.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("action","getbanksrvs");
        params.put("isserver",isServerFlag);
        // Reset right after being read, so only this request sees a "1" that the caller set; the
        // next load method sends "0" unless the caller sets the flag again.
        isServerFlag = "0";
        String[] urlValues = AppUtils.buildRequest("android/bankMngr","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getbanksrvs");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load groups.
     */
    public void loadGroups(){
        // Posts to android/getOpsGroup with dorefresh=yes. The getgroups reply is cached by
        // cacheGroups into groupsTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        String[] urlValues = AppUtils.buildRequest("android/getOpsGroup","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getgroups");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load adsl offers.
     */
    public void loadAdslOffers(){
        // Posts to android/getAdslwLiner. Its getadslwliner reply is flattened in onResponse and
        // saved by cacheAdslOffers into adslTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        String[] urlValues = AppUtils.buildRequest("android/getAdslwLiner","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getadslwliner");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }
    /**
     * Load ops groups.
     */
    public void loadOpsGroups(){
        // Asks android/getOps with an empty ids value and isservices=1. The getOpsGroups tag
        // differs from getgroups only in letter case; onResponse compares tags with equals, which
        // is case-sensitive, so the two replies stay apart.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("ids","");
        params.put("isservices","1");
        params.put("isserver",isServerFlag);
        params.put("dorefresh","yes");
        isServerFlag = "0";
        String[] urlValues = AppUtils.buildRequest("android/getOps","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getOpsGroups");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }
    /**
     * Load saba offers.
     */
    public void loadSabaOffers(){

        // Adds the client_id from the stored user data. The getsabaoffers reply is saved by
        // cacheSabaOffers into the table named getsabaoffers.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("client_id",AppUtils.getUserData(this).get("client_id"));
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");

        String[] urlValues = AppUtils.buildRequest("android/getSabaOffers","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getsabaoffers");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }


    /**
     * Load places.
     */
    public void loadPlaces(){

        // Sends the API key. The getplaces reply stores each place through AppUtils.savePlace and,
        // under the usual lastRequestParams condition, also saves the whole list into placesTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("key", AppUtils.apiKey);
        params.put("isserver",isServerFlag);

        isServerFlag = "0";

        String[] urlValues = AppUtils.buildRequest("android/getPlaces","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getplaces");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load why unit.
     */
    public void loadWhyUnits(){

        // Sends the stored client_id and the API key. The getwhy reply is saved by cacheWhyUnits
        // into whyUnitsTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        params.put("client_id",AppUtils.getUserData(this).get("client_id"));
        params.put("key",AppUtils.apiKey);
        String[] urlValues = AppUtils.buildRequest("android/getWhyUnits","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getwhy");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load wifi networks.
     */
    public void loadWifiNetworks(){
        // Posts to android/getWifiNetworks; the getnetworks reply goes to cacheWifiNetworks and
        // wifiNetworksTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");

        String[] urlValues = AppUtils.buildRequest("android/getWifiNetworks","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getnetworks");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load wifi unit.
     */
    public void loadWifiUnits(){
        // Sends wifinetwork as an empty string. The getwifiunits reply goes to cacheWifiUnits and
        // wifiUnitsTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        params.put("wifinetwork","");
        String[] urlValues = AppUtils.buildRequest("android/getWifiUnits","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getwifiunits");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load currency.
     */
    public void loadCurrency(){
        // Posts to android/getCurrency; the getcurrency reply is saved by cacheCurrency into
        // currencyTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        String[] urlValues = AppUtils.buildRequest("android/getCurrency","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getcurrency");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load transport.
     */
    public void loadTransport(){
        // Posts to android/getTransport; the gettransport reply is saved by cacheTransport into
        // transportTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        String[] urlValues = AppUtils.buildRequest("android/getTransport","POST");
        RequestTask task = new RequestTask(this,params,null,null,"gettransport");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }

    /**
     * Load transfers.
     */
    public void loadTransfers(){
        // Posts to android/getTransfers; the gettransfers reply is saved by cacheTransfers into
        // transfersTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        String[] urlValues = AppUtils.buildRequest("android/getTransfers","POST");
        RequestTask task = new RequestTask(this,params,null,null,"gettransfers");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }

    /**
     * Load city.
     */
    public void loadCity(){
        // Posts to android/getCity. onResponse passes the getcity list to both cacheCities and
        // cacheCitiesList.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        String[] urlValues = AppUtils.buildRequest("android/getCity","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getcity");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load mtn units.
     */
    public void loadMtnUnits(){

        // Sends client_id and the API key to android/getMtnUnits; the getmtn reply is saved by
        // cacheMtnUnits into mtnUnitsTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        params.put("client_id",AppUtils.getUserData(this).get("client_id"));
        params.put("key",AppUtils.apiKey);
        String[] urlValues = AppUtils.buildRequest("android/getMtnUnits","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getmtn");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Load mtn offers.
     */
    public void loadMtnOffers(){
        // Sends client_id and the API key to android/getMtnOffers; the getmtnoffers reply is saved
        // by cacheMtnOffers into mtnOffersTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        params.put("client_id",AppUtils.getUserData(this).get("client_id"));
        params.put("key",AppUtils.apiKey);

        String[] urlValues = AppUtils.buildRequest("android/getMtnOffers","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getmtnoffers");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Loads saba units.
     */
    public void loadSabaUnits(){
        // Sends client_id and the API key to android/getSabaUnits; the getsaba reply is saved by
        // cacheSabaUnits into sabaUnitsTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        params.put("client_id",AppUtils.getUserData(this).get("client_id"));
        params.put("key",AppUtils.apiKey);

        String[] urlValues = AppUtils.buildRequest("android/getSabaUnits","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getsaba");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }

    /**
     * Load mobile units.
     */
    public void loadMobileUnits(){

        // Sends client_id and the API key to android/getMobileUnits; the getmobile reply is saved
        // by cacheMobileUnits into mobileUnitsTable.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        params.put("dorefresh","yes");
        params.put("client_id",AppUtils.getUserData(this).get("client_id"));
        params.put("key",AppUtils.apiKey);

        String[] urlValues = AppUtils.buildRequest("android/getMobileUnits","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getmobile");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }
    /**
     * Load ads.
     */
    public void loadAds(Context ctx) {
        // Always sends isserver "1" and does not touch isServerFlag. The getads reply fills the
        // scrolling ads label and may open the note popup for the newest ad.
        HashMap<String,String> par = new HashMap<String,String>();
        par.put("isserver","1");
        String[] urlValues = AppUtils.buildRequest("android/getAds","POST");
        RequestTask task = new RequestTask(this,par,null,null,"getads");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * Black, 14 sp text for the report value labels that the getreportcuts branch of onResponse
     * later fills.
     */
    public void resetTextStyle(TextView txt){
        txt.setTextColor(Color.parseColor("#000000"));
        txt.setTextSize(14);
    }
    /**
     * Shared style for the small report icons: 20 sp, the icon typeface, the given color and 10 px
     * padding on every side. The color string must be in a form Color.parseColor accepts, such as
     * "#ff9800", or it throws IllegalArgumentException. iconTypeface must be loaded first.
     */
    public void styleIconText(TextView icon,String color,String resource){
        icon.setTextSize(20);
        icon.setTypeface(iconTypeface);
        icon.setTextColor(Color.parseColor(color));
        icon.setText(AppUtils.getIcon(this,resource));
        icon.setPadding(10,10,10,10);
    }
    /**
     * Empties the pager first with showSlides(null), so old slides disappear while the request is
     * running. The server argument, not isServerFlag, is sent as isserver. adsPager must already
     * be bound, which is why initNavigationDrawer calls this after bindViews.
     */
    public void loadSlider(String server){
        showSlides(null);
        HashMap<String,String> par = new HashMap<String,String>();
        par.put("isserver",server);
        String[] urlValues = AppUtils.buildRequest("android/getSlide","POST");
        RequestTask task = new RequestTask(this,par,null,null,"getslider");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }
    /**
     * Single callback for every request started here. A reply counts as failed when success is
     * empty or error is non-empty, and error then becomes the toast text. Any exception, including
     * a missing success or error key, replaces that text with a generic read error. Tag branches
     * are tested one after another, so a tag without a branch, such as updatecidstatus, only
     * passes through the error check.
     */
    @Override
    public void onResponse(String response, String tag, String... params) {
        // Stored first so that showSlides and the cache methods called below see the params that
        // belong to this reply.
        lastRequestParams = params;
        String errMsg  = "";
        try{
            JSONObject jsonObj  = new JSONObject(response);
            String success = jsonObj.getString("success");
            String error = jsonObj.getString("error");
            // If success and error are both empty, the reply counts as failed but errMsg stays
            // empty, so no toast is shown and no branch runs.
            if(success.equals("") || !error.equals("") ){
                errMsg = error;
            }
            else{
                if(tag.equals("getadslwliner")){

                    // Flattens each object in data into a map of strings. obj.get(key).toString()
                    // turns numbers into their text, nested arrays or objects into JSON text, and
                    // JSON null into "null". Most tags below repeat this loop and differ only in
                    // the cache method they call.
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }
                    cacheAdslOffers(lst);
                }
                if(tag.equals("getOpsGroups")){

                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }
                    cacheOpsGroups(lst);
                }
                // These tags build their list with AppUtils.parseData instead of the inline loop;
                // getadenet replies are saved by cacheBankList into adenNetTable.
                if(tag.equals("getadenet")){
                    cacheBankList(AppUtils.parseData(jsonObj));
                }

                if(tag.equals("getmobileoffers")){
                    cacheMobileOffers(AppUtils.parseData(jsonObj),"");
                }
                if(tag.equals("getmobile")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheMobileUnits(lst);
                }

                // getsbayoffers comes from loadSbaYOffers and getsabaoffers from loadSabaOffers;
                // they are separate tags and are saved into separate tables.
                if(tag.equals("getsbayoffers")){

                    cacheSbaOffers(AppUtils.parseData(jsonObj));
                }
                if(tag.equals("getbanksrvs")){
                    cacheBankServices(AppUtils.parseData(jsonObj));
                }
                if(tag.equals("getbankunits")){
                    cacheBankUnits(AppUtils.parseData(jsonObj));
                }
                if(tag.equals("getsaba")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheSabaUnits(lst);
                }
                // Unlike the other lists, getmycids does not look at lastRequestParams. A
                // non-empty reply clears the table named after the tag and then saves the new
                // rows; an empty reply leaves the old rows untouched.
                if(tag.equals("getmycids")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    if(lst.size() > 0) {


                        Log.w("mdata", "list:" + lst);
                        cacheDb.clearTable(tag);
                        cacheDb.saveList(tag,lst);
                        cacheDb.close();

                    }

                }
                if(tag.equals("getwhy")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheWhyUnits(lst);
                }
                if(tag.equals("getmtnoffers")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheMtnOffers(lst);
                }
                if(tag.equals("getmtn")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheMtnUnits(lst);
                }
                if(tag.equals("getcity")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheCities(lst);
                    cacheCitiesList(lst);
                }
                if(tag.equals("gettransfers")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheTransfers(lst);
                }
                if(tag.equals("gettransport")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheTransport(lst);
                }

                if(tag.equals("getgroups")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheGroups(lst);
                }
                if(tag.equals("getcurrency")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheCurrency(lst);
                }

                if(tag.equals("getwifiunits")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheWifiUnits(lst);
                }

                if(tag.equals("getsabaoffers")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheSabaOffers(lst);
                }

                if(tag.equals("getnetworks")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                    }

                    cacheWifiNetworks(lst);
                }


                if(tag.equals("getplaces")){
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    ArrayList<HashMap<String,String>> lst = new ArrayList<HashMap<String, String>>();
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        HashMap<String,String> it = new HashMap<String,String>();
                        Iterator<String> keys = obj.keys();
                        while(keys.hasNext() ) {
                            String key = keys.next();
                            String val = null;
                            try{
                                val = obj.get(key).toString();
                                it.put(key,val);
                            }catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                        lst.add(it);
                        // Every place must carry all nine customer_ fields. getString throws on a
                        // missing one, which ends the reply in the generic error; places already
                        // passed to savePlace earlier in the loop stay saved.
                        String id = obj.getString("customer_id");
                        String name = obj.getString("customer_name");
                        String ename = obj.getString("customer_ename");
                        String address= obj.getString("customer_address");
                        String tel= obj.getString("customer_tel");
                        String note = obj.getString("customer_note");
                        String info= obj.getString("customer_info");
                        String terms= obj.getString("customer_terms");
                        String banks= obj.getString("customer_bank");
                        // The second argument joins name, address, ename and tel with single
                        // spaces: name "A", address "B", ename "C" and tel "1" give "A B C 1".
                        AppUtils.savePlace(this,id,name+" "+address+" "+ename+" "+tel,name,tel,address,note,ename,info,terms,banks);
                    }
                    // The whole list is saved only when it is non-empty and the reply's first
                    // param is "0". There is no clearTable call here, unlike the getmycids branch.
                    if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
                        cacheDb.saveList(cacheDb.placesTable,lst);
                        cacheDb.close();
                    }
                }

                if(tag.equals("getslider")){

                    showSlides(AppUtils.parseData(jsonObj));
                }

                if(tag.equals("getreportcuts")){

                    // JSONObject.get throws when balance is missing, so a reply without it ends in
                    // the catch and shows the generic error rather than skipping this block.
                    if(jsonObj.get("balance") != null){
                        // The same five totals fill two sets of labels, the summary row here and
                        // the icon row below, each as a title line and a value line, such as the
                        // collections title followed by the priceallops value.
                        allOpsPriceText.setText("تحصيلات"+"\n"+jsonObj.get("priceallops").toString());
                        simPriceText.setText("شرائح"+"\n"+jsonObj.get("pricesim").toString());
                        transfersTotalText.setText("تحويلات"+"\n"+jsonObj.get("dailymustyou").toString());
                        sumTotalText.setText("الاجمالي"+"\n"+jsonObj.get("summust").toString());
                        insuranceText.setText("التأمينات"+"\n"+jsonObj.get("sumtoyou").toString());
                        balanceText.setText("الرصيد الحالي "+"\n"+jsonObj.get("balance").toString()+ " ريال   "+ AppUtils.getIcon(this,"fa_signal"));

                        balanceText.setTypeface(iconTypeface);

                        collectionsText.setText("تحصيلات"+"\n"+jsonObj.get("priceallops").toString());
                        simsText.setText("شرائح"+"\n"+jsonObj.get("pricesim").toString());
                        transfersText.setText("تحويلات"+"\n"+jsonObj.get("dailymustyou").toString());
                        sumsText.setText("الاجمالي"+"\n"+jsonObj.get("summust").toString());
                        paidsText.setText("التأمينات"+"\n"+jsonObj.get("sumtoyou").toString());
                        rasidText.setText("الرصيد "+"\n"+jsonObj.get("balance").toString() );

                        AppUtils.updateBalance(this,jsonObj.get("balance").toString(),null);

                        // save key.
                        AppUtils.savePref(this,"uploaded_key",new TextEncoder().encode(jsonObj.getString("uploaded_key")));
                    }
                    // hasala is optional; when the key is absent the label shows the title with 0.
                    if(jsonObj.has("hasala") && jsonObj.get("hasala") != null){
                        hasalaText.setText("الحصالة"+"\n"+jsonObj.get("hasala").toString());

                    }else{
                        hasalaText.setText("الحصالة"+"\n0");
                    }

                }
                if(tag.equals("getads")){


                    // Builds the scrolling text from every ad_text, each followed by "@ ", so ads
                    // "A" and "B" give "A@ B@ ". Only the last ad in the array can open the popup.
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    String adsStr = "";
                    for(int n = 0; n < dataArray.length(); n++)
                    {
                        JSONObject obj = dataArray.getJSONObject(n);
                        String val = obj.getString("ad_text");
                        adsStr += val+"@ ";
                        if(n == dataArray.length() -1 ){
                            String adid = obj.get("ad_id").toString();
                            String img = obj.get("path_img").toString();
                            String action = obj.get("ad_action").toString();
                            String link = obj.get("ad_link").toString();
                            // A non-empty stored value for adid plus the ad's id means the popup
                            // was already closed once through its button; AppUtils.onNoNewAds runs
                            // instead.
                            String dt = AppUtils.getPref(this,"adid"+adid);
                            if(dt.equals("")) {
                                showNoteDialog(this,val,adid,img,action,link);
                                // An unseen ad whose text contains refresh also reloads all server
                                // data; any exception there is swallowed so the ads label below is
                                // still set.
                                if(val.contains("refresh") ){
                                    try {
                                        refreshAllData();
                                    }catch(Exception x){

                                    }
                                }
                                if(val.contains("tmp=")){
                                    // Takes the word after tmp= up to the next space: "new
                                    // tmp=blue here" gives parts[1] "blue here" and the template
                                    // "blue". When tmp= ends the text, split drops the trailing
                                    // empty part, parts has one element and nothing is saved.
                                    String[] parts = val.split("tmp=");
                                    if(parts.length >= 2){
                                        String tmp = parts[1].split(" ")[0].trim();
                                        AppUtils.savePref(this, "template", tmp);
                                    }
                                }
                            }
                            else{
                                AppUtils.onNoNewAds(this);
                            }


                        }
                    }
                    // An empty data array also counts as no new ads; the label is then set to an
                    // empty string.
                    if(dataArray.length() <= 0){
                        AppUtils.onNoNewAds(this);
                    }
                    adsText.setText(adsStr);
                    adsText.setSelected(true);
                    AppUtils.handleAdsResponse(jsonObj,Main2Activity.this);
                }
                if(tag.equals("getrad")){
                    AppUtils.handleRadResponse(this,jsonObj);
                }
            }
            // Checked outside the success branch, so it runs whatever success and error contain:
            // it shows the error text, clears the name_shared preferences, opens LoginActivity and
            // finishes this screen.
            if(tag.equals("logout")){
                Toast.makeText(this,error +" ",Toast.LENGTH_LONG).show();
                AppUtils.sharedPreferences = getSharedPreferences("name_shared", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = AppUtils.sharedPreferences.edit();
                editor.clear();
                editor.apply();
                Intent intent = new Intent();
                intent.setClass(this,LoginActivity.class);
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }catch (Exception e) {
            e.printStackTrace();
            // Replaces any server error already collected, so only this message is shown.
            errMsg = "خطأ اثناء قراءة البيانات";
        }

        if(!errMsg.equals("")){
            Toast.makeText(this,""+errMsg,Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Rebuilds the pager from slide rows. A null or empty list installs an empty adapter. A
     * non-empty list is saved under the usual lastRequestParams condition, turned into a path
     * array, shown, and the slide timer is restarted with a 5 second period.
     */
    public void showSlides(ArrayList<HashMap<String,String>> lstp){
        this.slideIndex = 0;
        slides = lstp;
        String[] lst = null;
        if(lstp != null  && lstp.size() > 0){
            if(lastRequestParams != null && lastRequestParams[0].equals("0")){
                cacheDb.saveList(cacheDb.slidesTable,lstp);
                cacheDb.close();
            }
            ArrayList<String> slidePaths = new ArrayList<String>();
            // An empty path comes first, so 3 rows give an array of 4: "", p1, p2, p3. The wrap
            // rule in SlideTimerTask shows indexes 0 through slides.size(), which covers exactly
            // these 4 pages.
            slidePaths.add("");
            for(int i=0;i<lstp.size();i++){
                String path = lstp.get(i).get("path");

                slidePaths.add(path);
            }
            lst = new  String[slidePaths.size()];
            lst = slidePaths.toArray(lst);
            SliderAdapter adapter = new SliderAdapter(this,lst);
            adsPager.setAdapter(adapter);
            startSlideTimer(5);
        }
        else{
            lst = new  String[0];
            SliderAdapter adapter = new SliderAdapter(this,lst);
            adsPager.setAdapter(adapter);
        }


    }

    /**
     * Saves to mobileOffersTable only for a non-empty list and only when the reply's first param
     * is "0", then closes the helper; every cache method below follows this pattern with its own
     * table.
     */
    public void cacheMobileOffers(ArrayList<HashMap<String,String>> lst,String str){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.mobileOffersTable,lst);
            cacheDb.close();
        }
    }
    /**
     * Opens the screen matching the tapped drawer item. It returns true for every id, so the item
     * is shown as selected even when no branch matches and nothing opens.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_ops) {
// start ops activity.
            intent = new Intent();
            intent.setClass(this,OpsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_profile) {
            intent = new Intent();
            intent.setClass(this,ProfileActivity.class);

            startActivity(intent);
        }

        else if (id == R.id.nav_exit) {
            // The exit item leaves through AppUtils.exitApp instead of opening a screen.
            AppUtils.exitApp(this);
        }
        else if (id == R.id.nav_report) {
            intent = new Intent();
            intent.setClass(this,ReportActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_about) {
            intent = new Intent();
            intent.setClass(this,AbountActivity.class);

            startActivity(intent);
        }

        else if (id == R.id.nav_notes) {
            intent = new Intent();
            intent.setClass(this,NotesActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_update) {
            intent = new Intent();
            intent.setClass(this,UpdateActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_place) {
            intent = new Intent();
            intent.setClass(this,PlaceActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_manage) {
            intent = new Intent();
            intent.setClass(this,InfoBank.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_info) {
            intent = new Intent();
            intent.setClass(this,InfoActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_verify) {
            intent = new Intent();
            intent.setClass(this,NumberDevice.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_device) {
            intent = new Intent();
            intent.setClass(this,ProductsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_web) {
            intent = new Intent();
            intent.setClass(this,WebAccessActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_daily) {
            intent = new Intent();
            intent.setClass(this,DailyActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_paids) {
            intent = new Intent();
            intent.setClass(this,PaidsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_web1) {
            intent = new Intent();
            intent.setClass(this,WebActivity1.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_map) {
            intent = new Intent();
            intent.setClass(this,MapsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_clients) {
            intent = new Intent();
            intent.setClass(this,ClientsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_my_prcnt) {
            intent = new Intent();
            intent.setClass(this,MyPrcntsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_wifi) {
            intent = new Intent();
            intent.setClass(this,MyWifiNetsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_settings) {
            intent = new Intent();
            intent.setClass(this,SettingsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_sim) {
            intent = new Intent();
            intent.setClass(this,SimActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_my_store) {
            intent = new Intent();
            intent.setClass(this,MyProductsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_my_sales) {
            intent = new Intent();
            intent.setClass(this,MyPaidProductsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_my_buyes) {
            // My purchases reuses MyPaidProductsActivity with the extra clnt set to "1";
            // nav_my_sales opens the same class without that extra.
            intent = new Intent();
            intent.putExtra("clnt","1");
            intent.setClass(this,MyPaidProductsActivity.class);

            startActivity(intent);
        }

        else if (id == R.id.nav_ads) {
            intent = new Intent();
            intent.setClass(this,AdsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_my_app) {
            intent = new Intent();
            intent.setClass(this,ItemsActivity.class);

            startActivity(intent);
        }
        else if (id == R.id.nav_hisabi) {
            // This branch alone is wrapped in try/catch, so a failure to start the hisabati
            // MainActivity is printed instead of ending the app.
            try {
                intent = new Intent();
                intent.setClass(this, telvovan.yemoney.hisabati.MainActivity.class);

                startActivity(intent);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

        return true;
    }



    /**
     * Same bankMngr endpoint as loadBankServices, with action getbankunits and the given
     * service_id; refreshAllData passes an empty id. The reply goes to cacheBankUnits.
     */
    public void loadBankUnits(String srvid){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("action","getbankunits");
        params.put("service_id",srvid);
        params.put("isserver",isServerFlag);
        isServerFlag = "0";
        String[] urlValues = AppUtils.buildRequest("android/bankMngr","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getbankunits");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }

    /**
     * Saves getadenet replies into adenNetTable under the usual non-empty list and first-param "0"
     * condition.
     */
    public void cacheBankList(ArrayList<HashMap<String, String>> objs){
        if(objs.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.adenNetTable,objs);
            cacheDb.close();
        }
    }

    /**
     * Installs the zoom transformer and SlowScroller, then restarts the Timer with no initial
     * delay and a period of seconds*1000 ms, so 5 gives 5000 ms. The old timer is cancelled first,
     * so repeated showSlides calls never leave two timers ticking.
     */
    public void startSlideTimer(final int seconds) {
        // true asks the pager to draw pages from last to first, the drawing order this transformer
        // is installed with.
        adsPager.setPageTransformer(true, new ZoomPageTransformer());

        // Swap the pager's private scroller to change the slide speed.
        try {
            Field mScroller;
            // If the field lookup or the assignment fails, the exception is ignored and the pager
            // keeps its default scroller and speed; the timer is still started.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SlowScroller scroller = new SlowScroller(adsPager.getContext());
            mScroller.set(adsPager, scroller);
        } catch (NoSuchFieldException ignore) {
        } catch (IllegalArgumentException ignore) {
        } catch (IllegalAccessException ignore) {
        }
        // stop old timer.
        if(slideTimer != null){
            slideTimer.cancel();
        }
        slideTimer = new Timer();
        slideTimer.scheduleAtFixedRate(new SlideTimerTask(), 0, seconds*1000);

    }

    /**
     * Saves into a table named by the literal getsbayoffers, the same string as the reply tag,
     * under the usual condition.
     */
    public void cacheSbaOffers(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList("getsbayoffers",lst);
            cacheDb.close();
        }
    }

    /**
     * Saves getOpsGroups replies into opsGroupsTable under the usual condition.
     */
    public void cacheOpsGroups(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.opsGroupsTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves into a table named by the literal getsabaoffers, matching the reply tag, under the
     * usual condition.
     */
    public void cacheSabaOffers(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList("getsabaoffers",lst);
            cacheDb.close();
        }
    }
    /**
     * Saves getcurrency replies into currencyTable under the usual condition.
     */
    public void cacheCurrency(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.currencyTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves gettransport replies into transportTable under the usual condition.
     */
    public void cacheTransport(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.transportTable,lst);
            cacheDb.close();
        }
    }
    /**
     * Timer ticks run on the Timer's own thread, so the pager is changed only inside
     * runOnUiThread.
     */
    class SlideTimerTask extends TimerTask {
        @Override
        public void run() {
            Main2Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Wrap rule: with 3 slides the ticks show pages 0, 1, 2 and 3; then slideIndex
                    // 4 is greater than 3 and resets to 0 without moving, and the next tick shows
                    // page 0. The last page therefore stays up for two periods.
                    if(slides != null  && slideIndex > slides.size()){
                        slideIndex = 0;
                    }
                    else {
                        adsPager.setCurrentItem(slideIndex++);
                    }

                }
            });
        }
    }

    /**
     * Posts an empty parameter map and ignores isServerFlag. The getreportcuts reply fills both
     * total rows, the balance and hasala labels, calls AppUtils.updateBalance and saves the
     * encoded uploaded_key.
     */
    public void getReport(){
        HashMap<String,String> params = new HashMap<String,String>();
        String[] urlValues = AppUtils.buildRequest("android/getreportcuts","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getreportcuts");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }

    /**
     * These public methods take a single View, the signature that android:onClick layout
     * attributes require; each starts one screen in a new Intent.
     */
    public void gotoads(View v){
        Intent intent = new Intent();
        intent.setClass(this,AdsActivity.class);
        startActivity(intent);
    }
    public void gotobankargam(View v){
        Intent intent = new Intent();
        intent.setClass(this,BankArgamActivity.class);
        startActivity(intent);
    }
    /**
     * gotochat and gotonagrat both open NagratActivity.
     */
    public void gotochat(View v){
        Intent intent = new Intent();
        intent.setClass(this,NagratActivity.class);
        startActivity(intent);
    }
    public void gotohasala(View v){
        Intent intent = new Intent();
        intent.setClass(this,HasalaActivity.class);
        startActivity(intent);
    }
    public void gotokhazna(View v){
        Intent intent = new Intent();
        intent.setClass(this,KhaznaActivity.class);
        startActivity(intent);
    }
    /**
     * Opens ProfileActivity, the same screen as the nav_profile drawer item.
     */
    public void gotomyaccount(View v){
        Intent intent = new Intent();
        intent.setClass(this,ProfileActivity.class);
        startActivity(intent);
    }
    public void gotonagrat(View v){
        Intent intent = new Intent();
        intent.setClass(this,NagratActivity.class);
        startActivity(intent);
    }
    public void gotoreport(View v){
        Intent intent = new Intent();
        intent.setClass(this,ReportActivity.class);
        startActivity(intent);
    }
    public void gotosadidli(View v){
        Intent intent = new Intent();
        intent.setClass(this,SadidliActivity.class);
        startActivity(intent);
    }
    public void gotosndfme(View v){
        Intent intent = new Intent();
        intent.setClass(this,SndfmeActivity.class);
        startActivity(intent);
    }
    public void gotostore(View v){
        Intent intent = new Intent();
        intent.setClass(this,CategoryActivity.class);
        startActivity(intent);
    }
    /**
     * Chooses the screen from the clicked view's tag. A view without a tag makes getTag() return
     * null, and toString() then throws NullPointerException. A tag with no branch does nothing.
     */
    public void gotowindow(View v){
        Intent intent = null;
       String tag = v.getTag().toString();
       if(tag.equals("phone")){
           intent = new Intent();
           intent.setClass(this,SadadActivity.class);
           startActivity(intent);
       }
       else if(tag.equals("adsl")){
           intent = new Intent();
           intent.setClass(this,AdslActivity.class);
           startActivity(intent);
       }
       else if(tag.equals("transfer")){
           intent = new Intent();
           intent.setClass(this,TransferActivity.class);
           startActivity(intent);
       }
       else if(tag.equals("mngr")){
           intent = new Intent();
           intent.setClass(this,ClientsActivity.class);
           startActivity(intent);
       }
       else if(tag.equals("bulk")){
            intent = new Intent();
            intent.setClass(this,OpsActivity.class);
            startActivity(intent);
       }
       else if(tag.equals("sim")){
           intent = new Intent();
            // The sim tile opens ServiceActivity with a fixed list of ids and an Arabic title
            // rather than a screen of its own.
            intent.putExtra("ids","170,215,269,303,304");
            intent.putExtra("name","الشرائح");
            intent.setClass(this,ServiceActivity.class);
           startActivity(intent);
       }
       else if(tag.equals("another")){
            intent = new Intent();
            // MainActivity here is the hisabati class imported above, the same one the nav_hisabi
            // drawer item opens.
            intent.setClass(this,MainActivity.class);
           startActivity(intent);
       }

    }

    public void gotowinner(View v){
        Intent intent = new Intent();
        intent.setClass(this,WinnersActivity.class);
        startActivity(intent);
    }
    /**
     * Saves getgroups replies into groupsTable under the usual non-empty list and first-param "0"
     * condition.
     */
    public void cacheGroups(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.groupsTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves gettransfers replies into transfersTable under the usual condition.
     */
    public void cacheTransfers(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.transfersTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves getcity replies into cityTable under the usual condition.
     */
    public void cacheCities(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.cityTable,lst);
            cacheDb.close();
        }
    }
    /**
     * Also writes to cityTable under the same condition; onResponse calls it right after
     * cacheCities with the same list.
     */
    public void cacheCitiesList(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.cityTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves getnetworks replies into wifiNetworksTable under the usual condition.
     */
    public void cacheWifiNetworks(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.wifiNetworksTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves getwifiunits replies into wifiUnitsTable under the usual condition.
     */
    public void cacheWifiUnits(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.wifiUnitsTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves getwhy replies into whyUnitsTable under the usual condition.
     */
    public void cacheWhyUnits(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.whyUnitsTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Saves getmtn replies into mtnUnitsTable under the usual condition.
     */
    public void cacheMtnUnits(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.mtnUnitsTable,lst);
            cacheDb.close();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Stops the slide timer and removes the pending chat runnable, so neither the Timer thread nor
     * the Handler keeps posting work to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if(slideTimer != null){
            slideTimer.cancel();
        }
        if(chatHandler != null){
            chatHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    /**
     * Order matters: AppUtils.init and the image loader come first, and the permission check can
     * end the activity before any request is made. checkPasscode leads to initNavigationDrawer,
     * which binds the views and starts loading. setStatusBarColor runs as soon as checkPasscode
     * returns, even while a passcode prompt is still waiting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);


        AppUtils.init(this);
        imageLoader = new ImageLoader(this);

        if (!receiverRegistered) {
            CheckConnectivity mReceiver = new CheckConnectivity();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // Registered on the application context, so it is not tied to this activity's
            // lifetime; receiverRegistered keeps it to one registration per process.
            getApplicationContext().registerReceiver(mReceiver, intentFilter);
            receiverRegistered = true;
        }
        if (!checkPermissions()) {

            // The message explains that permissions are required, then the activity finishes
            // without starting the service or loading data.
            AppUtils.showMessage(this, "يجب اتاحة الصلاحيات للتطبيق!",
                    "من فضلك قم باتاحة الصلاحيات المطلوبة للتطبيق، من ثم قم باعادة فتح التطبيق مجدداً بعد اتاحة الصلاحيات!");
            finish();
            return;
        }

        AppUtils.onHomeOpened(this);

        // Started on every create that gets past the permission check.
        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

        checkPasscode();

        setStatusBarColor();
    }

    /**
     * Besides inflating the menu, fills the greeting with the stored client name and id and loads
     * the client logo. Both views are null-checked and any exception is swallowed, so the method
     * returns true and the menu is shown in every case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        try {

            clientInfo = AppUtils.getUserData(this);
            String clientName = "";

            String client_id = "";

            // A name or id that is missing or empty is left as "", so the greeting still shows its
            // fixed words with an empty name or number.
            if(clientInfo.containsKey("client_name") && clientInfo.get("client_name") != null  && !clientInfo.get("client_name").equals("")
                    && clientInfo.get("client_name") != null ){
                clientName = clientInfo.get("client_name").toString();
            }

            if(clientInfo.containsKey("client_id") && clientInfo.get("client_id") != null  && !clientInfo.get("client_id").equals("")
                    && clientInfo.get("client_id") != null){
                client_id = clientInfo.get("client_id").toString();
            }


            if(greetingText != null){
                greetingText.setText("مرحباً "+clientName+ " الرقم:"+client_id+"");
            }
            if(clientInfo.containsKey("path_img") && !clientInfo.get("path_img").equals("") && clientInfo.get("path_img") != null ){
                String imagePaths = clientInfo.get("path_img");
                String[] paths = imagePaths.split("@");
                String firstPth = "";
                for(int i=0;i<paths.length;i++){
                    if(!paths[i].equals("")){
                        firstPth = paths[i];
                        break;
                    }
                }
                if(!firstPth.equals("")) {
                    String imgPth = AppUtils.baseUrl + firstPth;
                    // download logo.
                    if(logoImage != null) {
                        imageLoader.displayImage(imgPth, logoImage);
                    }
                }
            }
            else{
                if(logoImage != null) {
                    // Without a path_img key the bundled logo is shown.
                    logoImage.setImageResource(R.drawable.logo);
                }

            }
        }catch(Exception x){

        }
        return true;
    }

    /**
     * The settings and search items are consumed by returning true without any other action; every
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

//noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_search) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first run waits 5*60*1000 = 300000 ms, the same delay the runnable reposts itself with,
     * so the status request goes out every five minutes for as long as the chain is not removed.
     */
    public void scheduleChatStatusUpdate(){
        // new Handler() binds to the looper of the calling thread, and the runnables run on that
        // thread. The handler is also stored in chatHandler so onDestroy can remove the chain.
        final Handler handler = chatHandler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override

            public void run() {
                sendChatStatusUpdate();
                handler.postDelayed(this, 300000);

            }

        }, 5*60*1000);

    }
    /**
     * Saves getmtnoffers replies into mtnOffersTable under the usual condition.
     */
    public void cacheMtnOffers(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.mtnOffersTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Uses execute, AsyncTask's serial executor, and sets showProgress to false on the task. The
     * updatecidstatus reply has no branch in onResponse, so only a reported error reaches the
     * user, as a toast.
     */
    public void sendChatStatusUpdate(){
        HashMap<String,String> urlParams = new HashMap<String,String>();

        urlParams.put("action","updatecidstatus");
        String[] urlValues = AppUtils.buildRequest("android/chatx","POST");
        RequestTask task = new RequestTask(this,urlParams,null,null,"updatecidstatus");
        task.listener = this;
        task.showProgress = false;
        task.execute(urlValues);
    }

    /**
     * Saves getsaba replies into sabaUnitsTable under the usual condition.
     */
    public void cacheSabaUnits(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.sabaUnitsTable,lst);
            cacheDb.close();
        }
    }
    /**
     * Colors each small report icon and resets its value label. All seven icons, their labels and
     * iconTypeface must already be set, as they are when bindViews calls this.
     */
    public void styleIconLabels(){
        this.styleIconText(qrIcon,"#43bd7b","fa_qrcode");
        this.styleIconText(paidsIcon,"#2196f3","fa_credit_card");
        this.styleIconText(transfersIcon,"#ff5722","fa_list_ol");
        this.styleIconText(sumsIcon,"#ff5722","fa_calculator");
        this.styleIconText(rasidIcon,"#3f51b5","fa_usd");
        this.styleIconText(simsIcon,"#ff9800","fa_floppy_o");
        this.styleIconText(hasalaIcon,"#ff9800","fa_suitcase");
        this.resetTextStyle(collectionsText);
        this.resetTextStyle(paidsText);
        this.resetTextStyle(transfersText);
        this.resetTextStyle(sumsText);
        this.resetTextStyle(rasidText);
        this.resetTextStyle(simsText);
        this.resetTextStyle(hasalaText);
    }

    /**
     * Saves getmobile replies into mobileUnitsTable under the usual condition.
     */
    public void cacheMobileUnits(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.mobileUnitsTable,lst);
            cacheDb.close();
        }
    }

    /**
     * A lighter refresh than refreshAllData: slider, report, ads and my cids only. getReport,
     * loadAds and loadMyCids do not read isServerFlag, so after this method it is still "1" for
     * whichever load method runs next.
     */
    public void refreshMyData(View v){
        loadSlider("1");
        isServerFlag = "1";
        getReport();
        isServerFlag = "1";
        loadAds(this);


        isServerFlag = "1";
        loadMyCids();
    }
    /**
     * Checks the session, then sets up the drawer and loads the home screen data.
     */
    public void initNavigationDrawer() {

        // Runs only after the passcode step. The isclose extra with value okis and a missing login
        // both end this screen before any view is touched; an exception during these checks is
        // printed and setup continues.
        try {

            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                if (extras.containsKey("isclose") && ((String) extras.get("isclose")).equals("okis")) {
                    this.finish();
                    return;
                }

            }
            if(!AppUtils.isLoggedIn(this)) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.startActivity(intent);
                    finish();
                    return;
           }
        }catch(Exception x){
            x.printStackTrace();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // A null tint list keeps the menu icons in their own colors instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleLabel = (TextView) findViewById(R.id.label);
        contentView = findViewById(R.id.content);

        //Init toolbar
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));

        // The toggle is tied to the toolbar and registered as the drawer listener; syncState makes
        // its icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Setting this listener replaces the toggle's own toolbar click handling, so the drawer is
        // opened or closed directly here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }

            }
        });

        // Shrinks and shifts the content while the drawer slides open.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content shrinks to 70% at full open, since scale is 1 - 0.3*offset. Scaling
                // around the center moves the left edge in by width*0.3*offset/2, which the shift
                // subtracts: drawer 300 px, content 1000 px and offset 1 give 300 - 150 = 150.
                titleLabel.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
                float scale = 1 - slideOffset * 0.3f;
                contentView.setScaleX(scale);
                contentView.setScaleY(scale);
                float xOffset = drawerView.getWidth() * slideOffset - contentView.getWidth() * slideOffset * 0.3f / 2;
                contentView.setTranslationX(xOffset);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                titleLabel.setVisibility(View.GONE);
            }
        });



        // istrader must be present in the stored user data, since equals is called on the value.
        // Only "1" shows the store and sales items; any other value leaves them as the menu
        // defines them.
        String istrader = AppUtils.getUserData(this).get("istrader");

        if(istrader.equals("1")){

            navigationView.getMenu().findItem(R.id.nav_my_store).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_my_sales).setVisible(true);
        }



        String cid = AppUtils.getUserData(this).get("client_id");
        AppUtils.trackScreen(this, AppUtils.getUserData(this).get("client_name") + " | " + cid, "newhome");

        // bindViews must run before loadSlider, whose showSlides(null) call uses adsPager, and it
        // assigns the labels that the getreportcuts and getads replies fill.
        this.loadAds(this);

        this.bindViews();

        this.getReport();

        this.loadSlider("1");

        // The welcome message shows only while isfirstnewhome is empty; saving "yes" right after
        // keeps it to the first visit.
        if(AppUtils.getPref(this,"isfirstnewhome").equals("")){
            // show dialog.
            AppUtils.showMessage(this,"مرحباً بك في النافذة الجديدة!","للانتقال للنافذة السابقة انقر ايقونة النسخة الكاملة في هذه النافذة!");
            AppUtils.savePref(this,"isfirstnewhome","yes");
        }
        checkFingerprintLogin();

        scheduleChatStatusUpdate();

    }

    /**
     * Saves getadslwliner replies into adslTable under the usual condition.
     */
    public void cacheAdslOffers(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.adslTable,lst);
            cacheDb.close();
        }
    }

    /**
     * When ispass_code is "1", drawer setup is handed to AppUtils.showPasscode as a callback; any
     * other value sets up the drawer at once.
     */
    public void checkPasscode(){
        String isPasscode = AppUtils.getPref(this,"ispass_code");
        if(isPasscode.equals("1")){
            LinkedHashMap<String,String> passcodeParams = new LinkedHashMap<String,String>();
            AppUtils.showPasscode(this, passcodeParams, new Callable() {

                @Override
                public Void call() throws Exception {
                    initNavigationDrawer();
                    return null;
                }
            });
        }
        else{
            initNavigationDrawer();
        }

    }
    /**
     * Saves getbankunits replies into bankUnitsTable under the usual condition.
     */
    public void cacheBankUnits(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.bankUnitsTable,lst);
            cacheDb.close();
        }
    }

    /**
     * Offers fingerprint login on Android M and later, only when this screen was opened with un
     * and up extras and isfinger has never been stored. The dialog appears only if the hardware
     * exists, USE_FINGERPRINT is granted, a fingerprint is enrolled and the keyguard is secure.
     */
    public void checkFingerprintLogin(){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            Bundle extras =getIntent().getExtras();
            if (extras != null) {
                if(extras.containsKey("un") && extras.containsKey("up")){

                    String isfngr =  AppUtils.getPref(this,"isfinger");
                    if(isfngr.equals("")){

                        KeyguardManager keyguardManager =  (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        FingerprintManager  fingerprintManager = (FingerprintManager)
                                getSystemService(Context.FINGERPRINT_SERVICE);
                        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED ) {
                                if (fingerprintManager.hasEnrolledFingerprints()) {
                                    if (keyguardManager.isKeyguardSecure()) {
                                        final Dialog dg = new Dialog(this);
                                        dg.setContentView(R.layout.conf_finger_layout);
                                        ToggleButton tgBtn = (ToggleButton) dg.findViewById(R.id.btnswitchfinger);
                                        tgBtn.setOnClickListener(new View.OnClickListener() {

                                            public void onClick(View view) {
                                                // Any click on the toggle stores isfinger, so the
                                                // offer does not come back; closing the dialog
                                                // without touching the toggle leaves isfinger empty,
                                                // and the dialog shows again next time.
                                                if (((ToggleButton) view).isChecked()) {
                                                    AppUtils.savePref(Main2Activity.this, "isfinger", "1");
                                                    String unExtrs = extras.getString("un");
                                                    String upExtrs = extras.getString("up");
                                                    // The credentials are stored only after
                                                    // AppUtils.encrypt. Switching the toggle off blanks
                                                    // both, and isfinger ends at "0" because the "1"
                                                    // written first is overwritten.
                                                    String encUn = AppUtils.encrypt(unExtrs,Main2Activity.this);
                                                    String encPss  = AppUtils.encrypt(upExtrs,Main2Activity.this);
                                                    AppUtils.savePref(Main2Activity.this,"un",encUn);
                                                    AppUtils.savePref(Main2Activity.this,"up",encPss);
                                                } else {
                                                    AppUtils.savePref(Main2Activity.this, "isfinger", "1");
                                                    AppUtils.savePref(Main2Activity.this, "isfinger", "0");
                                                    AppUtils.savePref(Main2Activity.this,"un","");
                                                    AppUtils.savePref(Main2Activity.this,"up","");
                                                }
                                            }
                                        });
                                        dg.show();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

    }
    /**
     * Saves getbanksrvs replies into bankServicesTable under the usual condition.
     */
    public void cacheBankServices(ArrayList<HashMap<String,String>> lst){
        if(lst.size() > 0 && lastRequestParams != null && lastRequestParams[0].equals("0")){
            cacheDb.saveList(cacheDb.bankServicesTable,lst);
            cacheDb.close();
        }
    }

    /**
     * On Lollipop and later the translucent status flag must be cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added before setStatusBarColor has any effect; older
     * versions keep the theme's bar.
     */
    public void setStatusBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Sends client_id and isServerFlag to android/getSbaYOffers. The getsbayoffers reply goes
     * through AppUtils.parseData to cacheSbaOffers.
     */
    public void loadSbaYOffers(){
        HashMap<String,String> urlParams = new HashMap<String,String>();
        urlParams.put("client_id",AppUtils.getUserData(this).get("client_id"));
        urlParams.put("isserver",isServerFlag);
        isServerFlag = "0";
        String[] urlValues = AppUtils.buildRequest("android/getSbaYOffers","POST");
        RequestTask task = new RequestTask(this,urlParams,null,null,"getsbayoffers");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }
    /**
     * Sends isServerFlag and the API key. The getadenet reply is saved by cacheBankList into
     * adenNetTable.
     */
    public void loadAdenNetUnits(){
        HashMap<String,String> urlParams = new HashMap<String,String>();
        urlParams.put("isserver",isServerFlag);
        isServerFlag = "0";
        urlParams.put("key",AppUtils.apiKey);
        String[] urlValues = AppUtils.buildRequest("android/getAdenNetUnits","POST");
        RequestTask task = new RequestTask(this,urlParams,null,null,"getadenet");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);
    }
    /**
     * Reloads every list from the server. Because each load method resets isServerFlag to "0"
     * after reading it, the flag is set to "1" before every call. The requests run in parallel on
     * the thread pool, so their replies can arrive in any order, and each reply sets
     * lastRequestParams before its own cache write.
     */
    public void refreshAllData(){
        Toast.makeText(this,
                "جاري تحديث البيانات، الرجاء الانتظار قليلاً",
                Toast.LENGTH_SHORT).show();
        loadSlider("1");
        isServerFlag = "1";
        getReport();
        isServerFlag = "1";
        loadMyCids();
        isServerFlag = "1";
        loadAdenNetUnits();
        isServerFlag = "1";
        loadPlaces();
        isServerFlag = "1";
        loadGroups();
        isServerFlag = "1";
        loadOpsGroups();
        isServerFlag = "1";
        loadMtnOffers();
        isServerFlag = "1";
        loadMtnUnits();
        isServerFlag = "1";
        loadWhyUnits();
        isServerFlag = "1";
        loadMobileUnits();
        isServerFlag = "1";
        loadSabaUnits();
        isServerFlag = "1";
        loadWifiNetworks();
        isServerFlag = "1";
        loadWifiUnits();
        isServerFlag = "1";
        loadCurrency();
        isServerFlag = "1";
        loadTransfers();
        isServerFlag = "1";
        loadSabaOffers();
        isServerFlag = "1";
        loadCity();
        isServerFlag = "1";
        loadTransport();
        isServerFlag = "1";
        loadAdslOffers();
        isServerFlag = "1";
        loadBankServices();
        isServerFlag = "1";
        // An empty service id is sent with getbankunits for the full refresh.
        loadBankUnits("");
        isServerFlag = "1";
        loadSbaYOffers();
        isServerFlag = "1";
        loadMobileOffers();

    }


    /**
     * Posts to android/getMeCids with isserver fixed at "1", and the action field carries
     * getbanksrvs. Its getmycids reply is the one list in onResponse that clears its table before
     * saving.
     */
    public void loadMyCids(){

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("action","getbanksrvs");
        params.put("isserver","1");
        params.put("dorefresh","yes");

        String[] urlValues = AppUtils.buildRequest("android/getMeCids","POST");
        RequestTask task = new RequestTask(this,params,null,null,"getmycids");
        task.listener = this;
        task.executeOnExecutor(AsyncTask.
                THREAD_POOL_EXECUTOR, urlValues);

    }






}
