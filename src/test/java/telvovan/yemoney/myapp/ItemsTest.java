/*
 * Robolectric tests that drive the collections list screen as a signed-in agent. They cover the
 * first page, loading more rows after scrolling to the bottom, the search popup's phone, date and
 * service filters, and the button that brings the full list back. They also check the detail
 * button's intent, the alert shown when nothing matches, and the redirect to login when the saved
 * token is refused. Helpers find header buttons by their label, read the popup as the
 * application's latest popup window, and drive date-picker dialogs.
 */
package telvovan.yemoney.myapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static telvovan.yemoney.TestSupport.start;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import telvovan.yemoney.DetailActivity;
import telvovan.yemoney.LoginActivity;
import telvovan.yemoney.Main2Activity;
import telvovan.yemoney.R;
import telvovan.yemoney.TestSupport;
import telvovan.yemoney.util.AppUtils;

/** The 45 collections of agent1 (ids 1..45, one every 18 hours from 2024-04-01 08:00). */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    private ItemsActivity open() {
        // The session has to exist before the activity starts, because the first page is already
        // shown when start returns, as every test asserts right after it.
        TestSupport.login("agent1", "pass1");
        return start(ItemsActivity.class);
    }

    private static LinearLayout items(ItemsActivity a) {
        return a.findViewById(R.id.linitems);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the header button with that word. */
    private static void click(ItemsActivity a, String word) {
        // Searches every Button under the decor view and clicks each one whose label matches
        // exactly; nothing happens if none match, and several matches are all clicked.
        for (Button b : TestSupport.views(a.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(word)) {
                b.performClick();
            }
        }
    }

    private static View searchPopup(ItemsActivity a) {
        click(a, "بحث");
        // The popup is read as the application's latest popup window, so this only sees the search
        // popup if the click above opened one; otherwise a popup from earlier would be returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // Clicking the field must open a DatePickerDialog, or this cast fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 shows as 04 in the field's text.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a posted message, so the main looper is
        // idled for the field's text to be set before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheNewest40AndLoadsMoreAtTheBottom() {
        TestSupport.login("agent1", "pass1");
        // The list is reached through the home screen's navigation menu item, so the test also
        // checks that this item starts the activity with a usable intent.
        Main2Activity home = start(Main2Activity.class);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_my_app, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ItemsActivity a = start(ItemsActivity.class, intent);
        LinearLayout list = items(a);
        // Only 40 of the agent's 45 collections come in the first page.
        assertEquals(40, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("رصيد", text(newest, R.id.txtit));
        assertEquals("770100045", text(newest, R.id.txtmobile));
        assertEquals("2024-05-04 08:00:00", text(newest, R.id.txtdt));
        assertEquals("المبلغ: 2500", text(newest, R.id.txtamount));
        assertEquals("ربح: 50", text(newest, R.id.txthasala));
        assertEquals("الحالة: ملغي", text(newest, R.id.txtstatus));
        assertEquals("العميل: نبيل حسن", text(newest, R.id.txtcname));
        ImageView icon = newest.findViewById(R.id.imgsatus);
        // The status icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_true_ban, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("الحالة: جاهز", text(list.getChildAt(1), R.id.txtstatus));

        ScrollView scroll = a.findViewById(R.id.scroll);
        // Scrolling to the list's bottom puts the scroll view at the point where the next page is
        // due.
        scroll.scrollTo(0, list.getBottom());
        // the window's next frame tells the scroll listeners; the host draws no frames
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // a second scroll while the page is on its way asks for it no second time
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // If the second dispatch had asked for another page, more than 45 rows would appear; 45
        // means the page was fetched once, with the oldest row last at index 44.
        TestSupport.idle();
        assertEquals(45, list.getChildCount());
        assertEquals("770100001", text(list.getChildAt(44), R.id.txtmobile));
    }

    @Test
    public void searchFiltersByPhoneDatesAndServiceAndRefreshClears() {
        ItemsActivity a = open();
        View search = searchPopup(a);
        ((EditText) search.findViewById(R.id.tel)).setText("77010001");
        // Month 3 is zero-based, so this picks a day in the fourth month, as the assertion on the
        // field's text shows.
        pickDate(search.findViewById(R.id.datefrom), 2024, 3, 5);
        pickDate(search.findViewById(R.id.dateto), 2024, 3, 12);
        assertEquals("2024-04-05", text(search, R.id.datefrom));
        ((Spinner) search.findViewById(R.id.spinsrvc)).setSelection(2);
        search.findViewById(R.id.btnsearchmain).performClick();
        TestSupport.idle();
        LinearLayout list = items(a);
        // The three filters together leave two rows, newest first.
        assertEquals(2, list.getChildCount());
        assertEquals("770100014", text(list.getChildAt(0), R.id.txtmobile));
        assertEquals("باقات", text(list.getChildAt(1), R.id.txtit));
        assertEquals("770100010", text(list.getChildAt(1), R.id.txtmobile));

        // After this header button is clicked the list holds the unfiltered first page of 40
        // again, so the filters are no longer applied.
        click(a, "تحديث");
        TestSupport.idle();
        assertEquals(40, list.getChildCount());
        assertEquals("770100045", text(list.getChildAt(0), R.id.txtmobile));
    }

    @Test
    public void detailButtonOpensTheOperation() {
        ItemsActivity a = open();
        items(a).getChildAt(0).findViewById(R.id.btndtl).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the row's operation id as a string extra under "opitem_id".
        assertEquals("3", detail.getStringExtra("opitem_id"));
    }

    @Test
    public void noItemsShowsItsMessageAndAGoneSessionGoesToLogin() {
        ItemsActivity a = open();
        View search = searchPopup(a);
        ((EditText) search.findViewById(R.id.tel)).setText("799");
        search.findViewById(R.id.btnsearchmain).performClick();
        TestSupport.idle();
        assertEquals(0, items(a).getChildCount());
        // An empty result clears the list and shows an alert with this message.
        assertEquals("لم يتم العثور على بيانات",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the saved token replaced, the new instance's request fails and the activity starts
        // LoginActivity instead of listing.
        AppUtils.savePref(a, "token", "expired");
        ItemsActivity b = start(ItemsActivity.class);
        Intent login = shadowOf(b).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
