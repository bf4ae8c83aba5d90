package telvovan.yemoney.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pl.droidsonroids.gif.GifImageView;
import telvovan.yemoney.DetailActivity;
import telvovan.yemoney.LoginActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.myapp.ResponseCallback;
import telvovan.yemoney.store.CartActivity;
import telvovan.yemoney.store.FavActivity;

/**
 * Shared helpers of the online half of the app: preferences and the signed-in user, server
 * requests, dialogs, toolbars and small formatting jobs.
 */
public class AppUtils {
    public static SharedPreferences sharedPreferences;
    /** The server address, read from the server_url setting by init. */
    public static String baseUrl;
    /** Sent as "key" with the requests that name it. */
    public static String apiKey = "yemoney-android";
    /** The number the SMS requests go to, when the user has set one. */
    public static String smsReceiver = "";

    private static final String[] USER_FIELDS = {"client_id", "client_name", "token", "istrader", "path_img"};

    public static void init(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("name_shared", Context.MODE_PRIVATE);
        baseUrl = context.getString(R.string.server_url);
    }

    private static SharedPreferences prefs(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("name_shared", Context.MODE_PRIVATE);
        if (baseUrl == null) {
            baseUrl = context.getString(R.string.server_url);
        }
        return sharedPreferences;
    }

    public static String getPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void savePref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The signed-in user as login saved it: client_id, client_name, token, istrader, path_img. */
    public static HashMap<String, String> getUserData(Context context) {
        HashMap<String, String> user = new HashMap<>();
        for (String field : USER_FIELDS) {
            user.put(field, getPref(context, field));
        }
        return user;
    }

    public static boolean isLoggedIn(Context context) {
        return !getPref(context, "client_id").equals("") && !getPref(context, "token").equals("");
    }

    /** What RequestTask.execute takes: the full address and the method. */
    public static String[] buildRequest(String path, String method) {
        return new String[]{baseUrl + path, method};
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The string resource of that name (a Font Awesome glyph for the fa_* names), "" when none. */
    public static String getIcon(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** The lowercase hex MD5 digest of the text. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; the current time when neither fits. */
    public static Date parseDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (Exception ignored) {
            }
        }
        return new Date();
    }

    /** The "data" list of a server answer, each object's values as strings. */
    public static ArrayList<HashMap<String, String>> parseData(JSONObject json) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            HashMap<String, String> item = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                item.put(key, obj.isNull(key) ? "" : obj.opt(key).toString());
            }
            list.add(item);
        }
        return list;
    }

    /** "1234567.5" gives "1,234,567.5"; text that is no number stays as it is. */
    public static String formatPrice(String amount) {
        try {
            return new DecimalFormat("#,##0.##").format(Double.parseDouble(amount.replace(",", "")));
        } catch (Exception e) {
            return amount;
        }
    }

    /** The quantity in a field: its whole number, or 0 when it is empty or not digits. */
    public static int getQuantity(EditText field) {
        String text = field.getText().toString();
        return text.matches("\\d+") ? Integer.parseInt(text) : 0;
    }

    public static boolean isNumeric(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("موافق", null).show();
    }

    /** A message with OK running onOk; mode "no" shows no cancel button. */
    public static void showMessage(Context context, String message, String mode, Callable onOk) {
        showMessage(context, message, onOk, null, "no".equals(mode) ? 1 : 0);
    }

    /** type 1: a message with OK only; otherwise OK and cancel. Each button runs its Callable. */
    public static void showMessage(Context context, String message, final Callable onOk, final Callable onCancel, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        run(onOk);
                    }
                });
        if (type != 1) {
            builder.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    run(onCancel);
                }
            });
        }
        builder.show();
    }

    public static void showConfirm(Context context, String message, Callable onOk, Callable onCancel) {
        showMessage(context, message, onOk, onCancel, 0);
    }

    private static void run(Callable action) {
        if (action == null) {
            return;
        }
        try {
            action.call();
        } catch (Exception e) {
            Log.e("AppUtils", "dialog action", e);
        }
    }

    /** Every view below the parent whose tag equals the given one. */
    public static ArrayList<View> findViewsByTag(ViewGroup parent, String tag) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() != null && child.getTag().toString().equals(tag)) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }
        }
        return views;
    }

    /** The title in the action bar; the operation detail gets a refresh button there. */
    public static void setupToolbar(final Activity activity, String title, String tag) {
        activity.setTitle(title);
        if (tag != null && !tag.equals("")) {
            trackScreen(activity, title, tag);
        }
        ActionBar bar = activity instanceof DetailActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (bar != null) {
            TextView refresh = new TextView(activity);
            refresh.setId(R.id.btn_header_refresh);
            refresh.setText("تحديث");
            refresh.setTextColor(Color.WHITE);
            refresh.setPadding(20, 10, 20, 10);
            refresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((DetailActivity) activity).refreshMyData();
                }
            });
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
            bar.setCustomView(refresh, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    /** The store header: setupToolbar plus buttons to the cart and the favourites. */
    public static void setupToolbarWithMenu(final Activity activity, String title, String tag) {
        setupToolbar(activity, title, tag);
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        if (bar == null) {
            return;
        }
        LinearLayout buttons = new LinearLayout(activity);
        if (!"cart".equals(tag)) {
            buttons.addView(headerButton(activity, R.id.btn_header_cart, "fa_shopping_cart", "السلة", CartActivity.class));
        }
        if (!"fav".equals(tag)) {
            buttons.addView(headerButton(activity, R.id.btn_header_fav, "fa_star", "المفضلة", FavActivity.class));
        }
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        bar.setCustomView(buttons, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private static TextView headerButton(final Activity activity, int id, String icon, String label, final Class<?> target) {
        TextView button = new TextView(activity);
        button.setId(id);
        button.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf"));
        button.setText(getIcon(activity, icon) + " " + label);
        button.setPadding(20, 10, 20, 10);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, target));
            }
        });
        return button;
    }

    /** A plain placeholder in the middle of the screen while a request runs. */
    public static GifImageView showLoading(Activity activity) {
        GifImageView view = new GifImageView(activity);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(activity.getResources().getColor(R.color.colorAccent));
        view.setImageDrawable(shape);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        return view;
    }

    public static void hideLoading(Activity activity, GifImageView view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A server answer as JSON when it holds no error; else null, once the error is shown (or, for
     * a session gone, once the user is sent back to login).
     */
    public static JSONObject readAnswer(Context context, String response) {
        String message;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optString("code").equals("1010")) {
                handleSessionError(context);
                return null;
            }
            message = json.getString("error");
            if (message.equals("")) {
                return json;
            }
        } catch (Exception e) {
            message = "خطأ: يجب الاتصال بالانترنت";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return null;
    }

    /** The session is gone: forget the user and go back to login. */
    public static void handleSessionError(Context context) {
        for (String field : USER_FIELDS) {
            savePref(context, field, "");
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Logs the screen the user opens: one log line per screen. */
    public static void trackScreen(Context context, String title, String tag) {
        Log.i("ScreenTracker", tag + ": " + title);
    }

    /**
     * ItemsActivity's request: data is "key=value" pairs joined by "&&&", posted to android/{tag};
     * the callback gets the body, the tag and userData, with "network" = "0" when the request failed.
     */
    public static void sendRequest(Context context, final String tag, String data, final ResponseCallback callback,
                                   HashMap<String, String> userData) {
        HashMap<String, String> params = new HashMap<>();
        for (String pair : data.split("&&&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        final HashMap<String, String> extra = userData == null ? new HashMap<String, String>() : userData;
        RequestTask task = new RequestTask(context, params, null, null, tag);
        task.listener = new ResponseListener() {
            public void onResponse(String response, String responseTag, String... args) {
                extra.put("network", args[0].equals("1") ? "0" : "1");
                callback.onResponse(response, tag, extra);
            }
        };
        task.execute(buildRequest("android/" + tag, "POST"));
    }

    /** Kinds of SIM plan (opitem_typetarif), parallel to getTarifNames. */
    public static String[] getTarifCodes() {
        return new String[]{"1", "2", "3"};
    }

    public static String[] getTarifNames() {
        return new String[]{"دفع مسبق", "فوترة", "هجين"};
    }

    /** The services a collection can be filtered by: one map of service id to name. */
    public static ArrayList<LinkedHashMap<String, String>> getServices() {
        LinkedHashMap<String, String> services = new LinkedHashMap<>();
        services.put("1", "رصيد");
        services.put("2", "باقات");
        services.put("3", "فواتير");
        services.put("4", "انترنت");
        ArrayList<LinkedHashMap<String, String>> list = new ArrayList<>();
        list.add(services);
        return list;
    }

    /** The entries for a spinner: trimmed, empty ones left out. */
    public static ArrayList<String> prepareList(ArrayList<String> items) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : items) {
            if (item != null && !item.trim().equals("")) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /** Colours the action bar and the status bar with the colour given as "#rrggbb". */
    public static void applyThemeColor(Activity activity, String color) {
        int c = Color.parseColor(color);
        activity.getWindow().setStatusBarColor(c);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(c));
        }
    }

    /** A smaller JPEG copy (longest side at most 1024 px) to upload; the path itself on failure. */
    public static String prepareImage(String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }
            File out = File.createTempFile("upload", ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.close();
            return out.getPath();
        } catch (Exception e) {
            return path;
        }
    }

    /** Makes the grid tall enough to show all its rows (it sits inside a scrolling view). */
    public static void resizeGrid(GridView grid, int columns) {
        ListAdapter adapter = grid.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, grid);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rows = (adapter.getCount() + columns - 1) / columns;
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = rows * Math.max(item.getMeasuredHeight(), 1);
        grid.setLayoutParams(params);
    }

    /** A view tag from any text: only letters, digits, '#' and '_' are kept. */
    public static String makeTag(String text) {
        return text.replaceAll("[^A-Za-z0-9#_]", "_");
    }

    public static File[] toFiles(ArrayList<String> paths) {
        File[] files = new File[paths.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(paths.get(i));
        }
        return files;
    }

    /** Asks for the passcode saved as "pass_code" and runs onSuccess once it is typed right. */
    public static void showPasscode(final Activity activity, LinkedHashMap<String, String> params, final Callable onSuccess) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity).setTitle("رمز الدخول").setView(input).setCancelable(false)
                .setPositiveButton("دخول", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().toString().equals(getPref(activity, "pass_code"))) {
                            run(onSuccess);
                        } else {
                            Toast.makeText(activity, "رمز الدخول غير صحيح", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /** AES with a key tied to this device and app, as Base64, for the saved fingerprint login. */
    public static String encrypt(String text, Context context) {
        try {
            String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static void onHomeOpened(Context context) {
        savePref(context, "last_home", String.valueOf(System.currentTimeMillis()));
        trackScreen(context, "home", "home");
    }

    /** Opens an ad's link in the browser, or the app screen its action names. */
    public static void openAdAction(Context context, String action, String link) {
        try {
            Intent intent;
            if (link.contains("http")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            } else {
                intent = new Intent(context, Class.forName(context.getPackageName() + "." + action));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w("AppUtils", "ad action " + action + " " + link, e);
        }
    }

    public static void onNoNewAds(Context context) {
        Log.i("AppUtils", "no new ads");
    }

    /** Keeps the count of the ads the server sent. */
    public static void handleAdsResponse(JSONObject json, Context context) {
        JSONArray data = json.optJSONArray("data");
        savePref(context, "ads_count", String.valueOf(data == null ? 0 : data.length()));
    }

    public static void handleRadResponse(Context context, JSONObject json) {
        String message = json.optString("success");
        if (!message.equals("")) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /** Saves the balance and shows it in the view given (when there is one). */
    public static void updateBalance(Context context, String balance, TextView view) {
        savePref(context, "balance", balance);
        if (view != null) {
            view.setText(balance);
        }
    }

    /** Saves a place (agent / customer) under its id, with a text to search it by. */
    public static void savePlace(Context context, String id, String search, String name, String tel, String address,
                                 String note, String ename, String info, String terms, String banks) {
        try {
            JSONObject place = new JSONObject();
            place.put("id", id).put("search", search).put("name", name).put("tel", tel).put("address", address)
                    .put("note", note).put("ename", ename).put("info", info).put("terms", terms).put("banks", banks);
            savePref(context, "place_" + id, place.toString());
        } catch (Exception e) {
            Log.w("AppUtils", "savePlace", e);
        }
    }

    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /** The screen width in pixels. */
    public static int getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
