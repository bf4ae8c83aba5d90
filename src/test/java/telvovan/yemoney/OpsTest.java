/*
 * Exercises the operations screens against a local test server: OpsActivity reached from the home
 * drawer, then DetailActivity, ChatActivity, the WebActivity1 print page and the FormOpsActivity
 * notebook form. Most tests sign in through openOps, then build list rows with row. Clicks on row
 * views start activities that next picks up, and confirm is called after each click that asks for
 * confirmation. TestSupport.idle and waitFor let asynchronous server replies land before any
 * assertion runs.
 */
package telvovan.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvovan.yemoney.TestSupport.confirm;
import static telvovan.yemoney.TestSupport.next;
import static telvovan.yemoney.TestSupport.start;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import telvovan.yemoney.hisabati.FormOpsActivity;
import telvovan.yemoney.hisabati.data.DbHelper;

/** The online operations, their detail, messages, print page and the notebook link. */
@RunWith(RobolectricTestRunner.class)
public class OpsTest {

    /** Signs in and opens the operations from the home drawer, as a user does. */
    private static OpsActivity openOps(String un, String up) {
        // Permissions and the stored login are both in place before home starts, the same setup
        // that savedUserStaysSignedInWhenTheAppStartsAgain uses.
        TestSupport.grantHomePermissions();
        TestSupport.login(un, up);
        Main2Activity home = start(Main2Activity.class);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_ops, 0);
        OpsActivity ops = next(home, OpsActivity.class);
        // The list loads asynchronously; waiting for two items lets the load finish before any row
        // is built.
        TestSupport.waitFor(() -> ops.items.size() >= 2);
        return ops;
    }

    /** The row of that operation, as the list's adapter makes it. */
    private static View row(OpsActivity ops, String opitemId) {
        for (int i = 0; i < ops.items.size(); i++) {
            if (ops.items.get(i).get("opitem_id").equals(opitemId)) {
                // A null convertView makes the adapter inflate a new row, so the view reflects the
                // item map as it is now, including edits a test has just made to ops.items.
                return ops.adapter.getView(i, null, (ListView) ops.findViewById(R.id.listops));
            }
        }
        // Null means the id is no longer in the list, which the delete test relies on.
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String detailText(DetailActivity detail) {
        StringBuilder sb = new StringBuilder();
        // Joins the text of each TextView under detailLay, one per line, so content checks and the
        // before-and-after refresh comparison work on a single string.
        for (TextView t : TestSupport.views(detail.findViewById(R.id.detailLay), TextView.class)) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void listShowsOperationsWithStatusPriceClientAndDate() {
        OpsActivity ops = openOps("agent1", "pass1");
        assertTrue(((ListView) ops.findViewById(R.id.listops)).getAdapter().getCount() >= 3);
        View running = row(ops, "2");
        assertEquals("باقة انترنت", text(running, R.id.item_title));
        assertTrue(text(running, R.id.item_spans).contains("السعر: 2000"));
        assertTrue(text(running, R.id.item_spans).contains("الزبون: سعيد أحمد"));
        // getCreatedFromResId tells which drawable resource the status badge was set from, here
        // the running mark for operation 2.
        assertEquals(R.drawable.ic_true_running,
                shadowOf(running.findViewById(R.id.txteventimgm).getBackground()).getCreatedFromResId());
        View cancelled = row(ops, "3");
        assertEquals(R.drawable.ic_true_ban,
                shadowOf(cancelled.findViewById(R.id.txteventimgm).getBackground()).getCreatedFromResId());
        // A cancelled operation keeps its check-status button visible.
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.btncheckstatus).getVisibility());
        assertFalse(ops.txtDate.getText().toString().isEmpty());
    }

    @Test
    public void detailFromRowDataAndFromServerWithRefresh() {
        OpsActivity ops = openOps("agent1", "pass1");
        row(ops, "1").findViewById(R.id.item_spans).performClick();
        DetailActivity fromRow = next(ops, DetailActivity.class);
        assertTrue(detailText(fromRow).contains("علي صالح"));
        assertEquals(View.VISIBLE, fromRow.findViewById(R.id.linactionsd).getVisibility());

        row(ops, "2").findViewById(R.id.item_title).performClick();
        DetailActivity loaded = next(ops, DetailActivity.class);
        // Operation 2 is opened from its title, and idle lets its detail load finish before the
        // text is read.
        TestSupport.idle();
        String shown = detailText(loaded);
        assertTrue(shown.contains("سعيد أحمد"));
        assertEquals("باقة انترنت", loaded.getTitle().toString());
        DetailActivity.detailLayout.getChildAt(0).setVisibility(View.GONE); // refresh must rebuild, not append
        loaded.getSupportActionBar().getCustomView().findViewById(R.id.btn_header_refresh).performClick();
        TestSupport.idle();
        // If refresh rebuilt the views, the hidden first child comes back visible; if it appended,
        // the text would double and this equality would fail.
        assertEquals(shown, detailText(loaded));
        assertEquals(View.VISIBLE, DetailActivity.detailLayout.getChildAt(0).getVisibility());
    }

    @Test
    public void anotherUsersOperationIsRefusedWithARetry() {
        TestSupport.login("agent1", "pass1");
        // Operation 4 belongs to another user, so the expected result is a toast, the error view
        // shown and an empty detail layout.
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("opitem_id", "4"));
        assertEquals("العملية غير موجودة", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_detail_error).getVisibility());
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.detailLay)).getChildCount());
    }

    @Test
    public void detailWithoutTheDoneAndSeenFieldsStillShows() {
        TestSupport.login("agent1", "pass1");
        HashMap<String, String> item = new HashMap<>();
        item.put("opitem_id", "1");
        item.put("opitem_name", "علي صالح");
        // The passed map lacks opitem_isDone and opitem_isSeen, and the detail must still show
        // with the events label left empty.
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("opitem_id", "1").putExtra("listData", item));
        assertTrue(detailText(detail).contains("علي صالح"));
        assertEquals("", ((TextView) detail.findViewById(R.id.txtevents)).getText().toString());
    }

    @Test
    public void deleteFromListAndFromDetailRemovesOnServer() {
        OpsActivity ops = openOps("agent3", "pass3");
        // agent3's operations are the ones deleted here, while the other tests read agent1's.
        String first = ops.items.get(0).get("opitem_id");
        row(ops, first).findViewWithTag("del_" + first).performClick(); // its id is the row position
        confirm();
        // The row is gone from the local list right after confirming.
        assertNull(row(ops, first));
        assertEquals("تم حذف العملية", ShadowToast.getTextOfLatestToast());

        String second = ops.items.get(0).get("opitem_id");
        row(ops, second).findViewById(R.id.item_spans).performClick();
        DetailActivity detail = next(ops, DetailActivity.class);
        detail.findViewById(R.id.imgdeleteItemd).performClick();
        confirm();
        // Deleting from the detail screen closes that screen.
        assertTrue(detail.isFinishing());

        // A new OpsActivity loads the list afresh, so both ids being missing shows that the
        // deletes reached the server and not just the local list.
        OpsActivity again = start(OpsActivity.class);
        assertNull(row(again, first));
        assertNull(row(again, second));
    }

    @Test
    public void chatShowsSendsAndDeletesMessages() {
        OpsActivity ops = openOps("agent1", "pass1");
        row(ops, "1").findViewById(R.id.imgmsgItem).performClick();
        ChatActivity chat = next(ops, ChatActivity.class);
        ListView list = chat.findViewById(R.id.listmsgs);
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("متى تجهز العملية؟", text(list.getAdapter().getView(0, null, list), R.id.singlmsgchat));

        // The nanoTime suffix makes the text unique, so the final scan cannot match an older
        // message with the same words.
        String sent = "رسالة " + System.nanoTime();
        ((TextView) chat.findViewById(R.id.txtmsgchat)).setText(sent);
        chat.findViewById(R.id.btnsendmsg).performClick();
        int last = list.getAdapter().getCount() - 1;
        View pending = list.getAdapter().getView(last, null, list);
        assertEquals(sent, text(pending, R.id.singlmsgchat));
        // Before the send completes, the last row shows the pending mark; after idle, the same row
        // shows ic_true.
        assertEquals(R.drawable.ic_send_pinding,
                shadowOf(pending.findViewById(R.id.singlerrormsg).getBackground()).getCreatedFromResId());
        TestSupport.idle();
        View delivered = list.getAdapter().getView(last, null, list);
        assertEquals(R.drawable.ic_true,
                shadowOf(delivered.findViewById(R.id.singlerrormsg).getBackground()).getCreatedFromResId());

        delivered.findViewById(R.id.contentWithBackground).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete view inside the dialog uses the message id as its view id, and msgId reads
        // that id.
        dialog.findViewById(msgId(chat, last)).performClick();
        TestSupport.idle();
        assertEquals("تم حذف الرسالة", ShadowToast.getTextOfLatestToast());
        ChatActivity reopened = start(ChatActivity.class, chat.getIntent());
        ListView after = reopened.findViewById(R.id.listmsgs);
        for (int i = 0; i < after.getAdapter().getCount(); i++) {
            // No message in the reopened chat may carry the sent text.
            assertFalse(sent.equals(((HashMap<?, ?>) after.getAdapter().getItem(i)).get("msg_text")));
        }
    }

    /** The dialog's delete view takes the message's id as its view id. */
    private static int msgId(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.listmsgs);
        // Reads msg_id from the adapter's item map at that position; parseInt throws
        // NumberFormatException if the value is missing or not a number.
        return Integer.parseInt((String) ((HashMap<?, ?>) list.getAdapter().getItem(position)).get("msg_id"));
    }

    /** A row is built for a decimal or empty amount, no notes and no status fields. */
    @Test
    public void rowsTakeDecimalOrEmptyAmountsAndMissingNotesOrStatus() {
        OpsActivity ops = openOps("agent1", "pass1");
        HashMap<String, String> item = ops.items.stream().filter(i -> i.get("opitem_id").equals("1")).findFirst().get();
        item.put("opitem_price", "1500.5");
        row(ops, "1").findViewById(R.id.btnaddtomohsbi).performClick();
        confirm();
        // With the price set to 1500.5 the amount becomes 2000.5, so operation 1's other sum adds
        // 500. Blanking that sum below leaves just 1500.5, so an empty amount counts as nothing.
        assertEquals("2000.5", shadowOf(ops).getNextStartedActivity().getStringExtra("optoyou"));
        item.put("opitem_anothersum", "");
        row(ops, "1").findViewById(R.id.btnaddtomohsbi).performClick();
        confirm();
        assertEquals("1500.5", shadowOf(ops).getNextStartedActivity().getStringExtra("optoyou"));
        item.remove("opitem_notes");
        // Without notes, the title still shows the service name.
        assertEquals("تفعيل شريحة", text(row(ops, "1"), R.id.item_title));
        item.remove("opitem_isDone");
        item.remove("opitem_isSeen");
        // With neither status field present, the badge falls back to the queued mark.
        assertEquals(R.drawable.ic_true_que,
                shadowOf(row(ops, "1").findViewById(R.id.txteventimgm).getBackground()).getCreatedFromResId());
    }

    /** A message row reused for a message not seen loses the seen mark. */
    @Test
    public void aReusedMessageRowDropsTheSeenMark() {
        TestSupport.login("agent1", "pass1");
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("opitem_id", "1"));
        ListView list = chat.findViewById(R.id.listmsgs);
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 2);
        View seen = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.ic_true,
                shadowOf(seen.findViewById(R.id.singlerrormsgd).getBackground()).getCreatedFromResId());
        // Passing row 0's view as convertView makes the adapter reuse it for row 1. Row 1 is not
        // seen, so the seen badge must be cleared to no background.
        assertNull(list.getAdapter().getView(1, seen, list).findViewById(R.id.singlerrormsgd).getBackground());
    }

    @Test
    public void printOpensTheSignedPageAndAWrongSignatureIsRefused() throws Exception {
        OpsActivity ops = openOps("agent1", "pass1");
        row(ops, "2").findViewById(R.id.imgprintItem).performClick();
        WebActivity1 web = next(ops, WebActivity1.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webview1)).getLastLoadedUrl();
        // The print page opens for cid 1, with the session token and a key in the query.
        assertTrue(url.startsWith("http://localhost:8765/App/printsends?cid=1&token="));
        assertTrue(fetch(url).contains("سعيد أحمد"));
        // Prefixing the key value with x must make the server refuse the page, so the operation's
        // data does not appear.
        assertFalse(fetch(url.replace("&key=", "&key=x")).contains("سعيد أحمد"));
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body as UTF-8 so that the Arabic text can be searched.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void toYouAndMustYouFillTheNotebookFormAndHideOnceSaved() {
        OpsActivity ops = openOps("agent1", "pass1");
        ContentValues client = new ContentValues();
        client.put("client_name", "علي");
        client.put("client_tel", "771234567");
        client.put("client_link", "L100");
        // Adds a local notebook client before operation 1's notebook entry is opened.
        new DbHelper(ops).insertRow(client, "clients");

        row(ops, "1").findViewById(R.id.btnaddtomohsbi).performClick();
        confirm();
        Intent toYou = shadowOf(ops).getNextStartedActivity();
        assertEquals(FormOpsActivity.class.getName(), toYou.getComponent().getClassName());
        // Operation 1 goes in as "to you" with amount 2000 and link 1, and its client name is
        // formatted as name / phone.
        assertEquals("2000", toYou.getStringExtra("optoyou"));
        assertEquals("1", toYou.getStringExtra("oplink"));
        assertEquals("2024-03-01", toYou.getStringExtra("opdate"));
        assertTrue(toYou.getStringExtra("oppayan").startsWith("لكم، البيان:مقابل خدمة تفعيل شريحة"));
        assertEquals("علي / 771234567", toYou.getStringExtra("opclientname"));

        row(ops, "2").findViewById(R.id.btnaddmohasbi).performClick();
        confirm();
        Intent mustYou = shadowOf(ops).getNextStartedActivity();
        assertEquals("2000", mustYou.getStringExtra("opmustyou"));
        // Operation 2 fills the "must you" amount instead and carries no client id.
        assertNull(mustYou.getStringExtra("opclientid"));

        assertEquals(View.VISIBLE, row(ops, "1").findViewById(R.id.btnaddtomohsbi).getVisibility());
        FormOpsActivity form = start(FormOpsActivity.class, toYou);
        for (Button b : TestSupport.views(form.getWindow().getDecorView(), Button.class)) {
            // Presses every button labelled حفظ (save) in the form.
            if (b.getText().toString().equals("حفظ")) b.performClick();
        }
        View saved = row(ops, "1");
        // Once the entry is saved, row 1 hides both notebook buttons.
        assertEquals(View.GONE, saved.findViewById(R.id.btnaddtomohsbi).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.btnaddmohasbi).getVisibility());
    }
}
