/*
 * Drives the request screen under Robolectric as a signed-in agent: each test starts
 * SadidliActivity, fills rows of its request list, presses a row's save or delete button and reads
 * the alert that the click raised. The list's first child is always the empty row for a new
 * request, and every later row takes its request's id as its view id, so rows are found by id.
 * Changes are checked on the live list and again on a freshly started activity, which loads the
 * list anew. Phones and amounts are derived from the clock so each run writes values an earlier
 * run did not leave behind.
 */
package telvovan.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvovan.yemoney.TestSupport.start;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Sadidli requests and their top-ups, as agent2 (two seeded requests, two top-ups). */
@RunWith(RobolectricTestRunner.class)
public class SadidliTest {
    /**
     * start waits for the app's tasks to settle, so the request list is already loaded when this
     * returns.
     */
    private SadidliActivity login() {
        TestSupport.login("agent2", "pass2");
        return start(SadidliActivity.class);
    }

    private static LinearLayout requests(SadidliActivity a) {
        // Child 0 is the empty row and each later child is one saved request.
        return a.findViewById(R.id.linrequests);
    }

    /**
     * EditText is a TextView, so this reads typed input as well as plain labels.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the three inputs and does not press save, so it serves both the empty row and a
     * saved row.
     */
    private static void fill(View row, String tel, String balance, String amount) {
        ((EditText) row.findViewById(R.id.tel)).setText(tel);
        ((EditText) row.findViewById(R.id.balance)).setText(balance);
        ((EditText) row.findViewById(R.id.amount)).setText(amount);
    }

    private static String clickForMessage(View view) {
        // Clearing earlier dialogs means a click that raises no alert fails on a null dialog
        // instead of returning an older message.
        ShadowAlertDialog.reset();
        view.performClick();
        // Lets the save's background work and its callback finish before the alert is read.
        TestSupport.idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String newPhone() {
        // nanoTime / 1000 is microseconds, and % 10000000 keeps seven digits, zero-padded behind
        // 73 to give nine digits; for example 123456789 µs gives 3456789, so the phone is
        // 733456789.
        return String.format("73%07d", System.nanoTime() / 1000 % 10000000);
    }

    /** Adds a request through the empty row; gives its row, the last one. */
    private static View add(SadidliActivity a, String tel) {
        // New requests always go through the empty row, with a fixed balance of 300 and an amount
        // of 1500.
        fill(requests(a).getChildAt(0), tel, "300", "1500");
        assertEquals("تمت اضافة الطلب", clickForMessage(requests(a).getChildAt(0).findViewById(R.id.save)));
        // The saved request is appended as the last row, while row 0 is emptied again for the next
        // entry.
        return requests(a).getChildAt(requests(a).getChildCount() - 1);
    }

    @Test
    public void listsRequestsUnderAnEmptyRow() {
        TestSupport.login("agent2", "pass2");
        Main2Activity home = start(Main2Activity.class);
        home.findViewById(R.id.sadidli).performClick();
        // Robolectric records the intent the home button asked for but does not launch it, so the
        // test starts the screen with that intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        LinearLayout list = requests(start(SadidliActivity.class, intent));
        View empty = list.getChildAt(0);
        assertEquals("", text(empty, R.id.tel));
        assertEquals("اضافة", text(empty, R.id.save));
        assertEquals(View.GONE, empty.findViewById(R.id.del).getVisibility());
        // The row whose id is 1 sits at index 1, right after the empty row.
        assertEquals(1, list.indexOfChild(list.findViewById(1)));
        assertEquals("770000111", text(list.findViewById(1), R.id.tel));
        // Index 2 holds the second seeded request, whose balance and amount are checked field by
        // field.
        View second = list.getChildAt(2);
        assertEquals("733444555", text(second, R.id.tel));
        assertEquals("1", text(second, R.id.balance));
        assertEquals("2500", text(second, R.id.amount));
    }

    @Test
    public void addsARequestOnTheServer() {
        SadidliActivity a = login();
        String tel = newPhone();
        View row = add(a, tel);
        assertEquals(tel, text(row, R.id.tel));
        assertEquals("1500", text(row, R.id.amount));
        assertEquals("", text(requests(a).getChildAt(0), R.id.tel));
        // A new activity loads the list again, so finding the added row's id there shows the
        // request was kept.
        assertEquals(tel, text(requests(start(SadidliActivity.class)).findViewById(row.getId()), R.id.tel));
    }

    @Test
    public void checksARequestBeforeSending() {
        SadidliActivity a = login();
        LinearLayout list = requests(a);
        // The child count is recorded to prove that no rejected entry adds a row.
        int rows = list.getChildCount();
        // Each case is phone, balance, amount and the expected message; each case leaves one field
        // empty or gives a seven-digit phone.
        String[][] cases = {{"", "300", "1500", "اكتب رقم الهاتف"},
                {"771234567", "300", "", "اكتب المبلغ المطلوب لتسديد الرقم"},
                {"7712345", "300", "1500", "رقم الهاتف غير صحيح"},
                {"771234567", "", "1500", "اكتب الحد الادنى للرصيد المتبقي"}};
        for (String[] c : cases) {
            fill(list.getChildAt(0), c[0], c[1], c[2]);
            assertEquals(c[3], clickForMessage(list.getChildAt(0).findViewById(R.id.save)));
            assertEquals(rows, list.getChildCount());
        }
        // Row 2 is a saved request, and a save from it goes through the same phone and balance
        // checks as a new one.
        View saved = list.findViewById(2);
        fill(saved, "7334445", "1", "2500");
        assertEquals("رقم الهاتف غير صحيح", clickForMessage(saved.findViewById(R.id.save)));
        fill(saved, "733444555", "", "2500");
        assertEquals("اكتب الحد الادنى للرصيد المتبقي", clickForMessage(saved.findViewById(R.id.save)));
    }

    @Test
    public void savesAChangedRequestAndDeletesOne() {
        SadidliActivity a = login();
        View first = requests(a).findViewById(1);
        // For example a nanoTime of 123456 gives 123456 % 9000 = 6456, so the amount is 7456; the
        // value changes from run to run, so the reload check cannot pass on an older saved value.
        String amount = String.valueOf(1000 + System.nanoTime() % 9000);
        ((EditText) first.findViewById(R.id.amount)).setText(amount);
        assertEquals("تم حفظ التعديل", clickForMessage(first.findViewById(R.id.save)));
        View added = add(a, newPhone());
        assertEquals("تم حذف الطلب", clickForMessage(added.findViewById(R.id.del)));
        // -1 means the deleted row was taken out of the live list.
        assertEquals(-1, requests(a).indexOfChild(added));
        LinearLayout again = requests(start(SadidliActivity.class));
        assertEquals(amount, text(again.findViewById(1), R.id.amount));
        // The reloaded list has no row with the deleted request's id.
        assertNull(again.findViewById(added.getId()));
    }

    @Test
    public void operationsTabListsTopUpsAndLinksThem() {
        SadidliActivity a = login();
        // The ops tab hides the request list and shows the top-up list in its place.
        a.findViewById(R.id.ops).performClick();
        LinearLayout ops = a.findViewById(R.id.linops);
        assertEquals(View.GONE, requests(a).getVisibility());
        assertEquals(View.VISIBLE, ops.getVisibility());
        assertEquals(2, ops.getChildCount());
        View op = ops.getChildAt(0);
        assertEquals("5", text(op, R.id.opid));
        assertEquals("2", text(op, R.id.reqid));
        assertEquals("2024-03-06 18:05", text(op, R.id.datetime));
        assertEquals("0.5=>3", text(op, R.id.balance));

        // Tapping a top-up's id opens DetailActivity and passes that id as a string extra.
        op.findViewById(R.id.linopid).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("opitem_id"));

        op.findViewById(R.id.linreqid).performClick();
        // Runs main-looper work posted up to 200 ms ahead, which the switch back and the scroll to
        // the linked request need before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, requests(a).getVisibility());
        assertEquals(View.GONE, ops.getVisibility());
        assertTrue(((View) a.findViewById(R.id.scroll)).getScrollY() > 0);
    }

    @Test
    public void eachInfoIconExplainsItsField() {
        SadidliActivity a = login();
        View empty = requests(a).getChildAt(0);
        // The top-up rows are already built while their list is hidden, so an icon can be taken
        // from one without opening the tab.
        View op = ((LinearLayout) a.findViewById(R.id.linops)).getChildAt(0);
        Set<String> infos = new HashSet<>();
        // The info icons are found by tag: two on the empty request row and one on a top-up row.
        for (View icon : new View[]{empty.findViewWithTag("minbalance"), empty.findViewWithTag("amt"),
                op.findViewWithTag("bafb")}) {
            infos.add(clickForMessage(icon));
            assertEquals("تعليمات", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // Three distinct messages show that each icon has its own text under the same title.
        assertEquals(3, infos.size());
    }
}
