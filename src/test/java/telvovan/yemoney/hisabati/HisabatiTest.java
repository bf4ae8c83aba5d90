/*
 * Tests the notebook screens (clients, currencies, operations, report, export and import) by
 * driving them under Robolectric as a user would, after signing in again before each test. Helpers
 * press buttons by their label, type into fields and wait through TestSupport.idle, then read
 * results from the latest alert, from list adapters and from table views. Fixtures go straight
 * into the database through DbHelper, so ids follow insertion order: the first client or operation
 * a test inserts gets id 1. Lists show the newest row first, and the database starts each test
 * with one currency only. A small content provider answers the phone picker in place of the
 * contacts app.
 */
package telvovan.yemoney.hisabati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static telvovan.yemoney.TestSupport.confirm;
import static telvovan.yemoney.TestSupport.next;
import static telvovan.yemoney.TestSupport.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import telvovan.yemoney.LoginActivity;
import telvovan.yemoney.R;
import telvovan.yemoney.TestSupport;
import telvovan.yemoney.hisabati.data.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class HisabatiTest {
    private static final String YER = "ريال يمني";
    /**
     * Rows added through the screens are stamped with the day the test runs, so expected creation
     * dates use the same format.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Opened on the same application the screens use, so rows inserted here are what they read.
     */
    private DbHelper db;

    @Before
    public void signIn() {
        TestSupport.login("agent1", "pass1");
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void clientsAreAddedListedSearchedEditedShownAndDeleted() {
        MainActivity main = main();
        ClientsActivity list = nav(main, R.id.nav_clients, ClientsActivity.class);
        // The no-results text shows because no client exists yet.
        assertEquals("لم يتم العثور على بيانات للعملاء", list.resultsText.getText().toString());
        press(list, "اضافة عميل جديد");
        FormClient form = next(list, FormClient.class);
        fillClient(form, "Ali", "777111222", "Sanaa", "shop");
        assertEquals("تمت عملية اضافة العميل بنجاح", alert());
        // Same name with another phone is rejected, so uniqueness is checked on the name.
        fillClient(form, "Ali", "777333444", "Aden", "");
        assertEquals("اسم العميل موجود مسبقاً!", alert());
        // A successful add leaves the form open, so the same form takes the next client.
        fillClient(form, "Omar", "777333444", "Aden", "");
        assertEquals("تمت عملية اضافة العميل بنجاح", alert());

        // Navigating again reloads the list: client 2 is listed above client 1.
        list = nav(main, R.id.nav_clients, ClientsActivity.class);
        assertEquals(Arrays.asList("2- Omar", "1- Ali"), rows(list.listView));
        // sho matches only the first client's trade name, not any client name, so the filter also
        // searches trade names.
        type(list, R.id.clientname, "sho");
        assertEquals(Arrays.asList("1- Ali"), rows(list.listView));
        type(list, R.id.clientname, "");

        // Index 1 is the older client, id 1, because the newest row comes first.
        tap(list.listView, 1, R.id.imgeditClient);
        form = next(list, FormClient.class);
        assertEquals("shop", text(form, R.id.tradename));
        // Only the phone changes, so the duplicate-name check does not reject a client keeping its
        // own name.
        type(form, R.id.clientTel, "777999000");
        press(form, "حفظ");
        assertEquals("تمت تحديث بيانات العميل بنجاح", alert());

        tap(list.listView, 1, R.id.imgdetailClient);
        DetailClient detail = next(list, DetailClient.class);
        // The table lists label and value pairs in layout order, so text view 5 is the phone
        // value.
        assertEquals(Arrays.asList("رقم العميل:", "1", "اسم العميل:", "Ali", "رقم التلفون:", "777999000",
                "العنوان:", "Sanaa", "تأريخ الاضافة:", TODAY), texts(detail.table));
        TestSupport.views(detail.table, TextView.class).get(5).performClick();
        assertEquals("اجرا اتصال على الرقم 777999000", alert());

        // Index 0 is client 2; the delete asks first and runs only after confirm presses OK.
        tap(list.listView, 0, R.id.imgdeleteClient);
        assertEquals("هل انت متأكد انك ترغب في حذف العميل؟", alert());
        confirm();
        assertEquals("تمت عملية حـذف العميل بنجاح", alert());
        // The list refreshes in place after the delete, with no navigation needed.
        assertEquals(Arrays.asList("1- Ali"), rows(list.listView));
    }

    @Test
    public void clientFormChecksEachFieldAndTakesAPhoneFromContacts() {
        client("Ali", "1");
        client("Omar", "2");
        // With no cid extra the form adds a new client.
        FormClient form = Robolectric.buildActivity(FormClient.class).setup().get();
        // Each case is name, phone, address and expected message; the fourth phone has 16 digits
        // and the fifth holds a dash.
        String[][] cases = {{"", "1", "a", "الرجاء كتابة اسم العميل"}, {"n", "", "a", "الرجاء كتابة رقم هاتف العميل"},
                {"n", "1", "", "الرجاء كتابة عنوان العميل"}, {"n", "1234567890123456", "a", "رقم التلفون طويل جداً"},
                {"n", "77-12", "a", " رقم التلفون المسموح فقط ارقامً"}};
        for (String[] c : cases) {
            fillClient(form, c[0], c[1], c[2], "");
            assertEquals(c[3], alert());
        }
        // The cid extra opens client 1 for editing, and renaming it to the other client's name is
        // refused.
        form = start(FormClient.class, new Intent().putExtra("cid", "1"));
        type(form, R.id.clientName, "Omar");
        press(form, "حفظ");
        assertEquals("اسم العميل موجود مسبقاً!", alert());

        // Registers the provider under the contacts authority so the form's query for the picked
        // phone reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        press(form, "اختيار الرقم من جهات الاتصال");
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, pick.getType());
        // Delivers the picker's answer as if it had returned; the provider gives the same number
        // for any URI, so the id in this URI does not matter.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        assertEquals("777555666", text(form, R.id.clientTel));
    }

    @Test
    public void currenciesAreListedAddedEditedAndDeleted() {
        MainActivity main = main();
        CurrencyActivity list = nav(main, R.id.nav_currency, CurrencyActivity.class);
        // Only the default currency exists at first, and currency rows end with a dot.
        assertEquals(Arrays.asList("1- " + YER + "."), rows(list.listView));
        press(list, "اضافة عملة");
        FormCurrencyActivity form = next(list, FormCurrencyActivity.class);
        press(form, "اضافة");
        assertEquals("الرجاء كتابة اسم العملة", alert());
        // Adds two currencies, then repeats the first; only the last alert, the duplicate one, is
        // checked.
        for (String name : new String[]{"USD", "SAR", "USD"}) {
            type(form, R.id.clientName, name);
            press(form, "اضافة");
        }
        assertEquals("اسم العملة موجود مسبقاً!", alert());

        list = nav(main, R.id.nav_currency, CurrencyActivity.class);
        // The new currencies got ids 2 and 3 after the default one, and are listed newest first.
        assertEquals(Arrays.asList("3- SAR.", "2- USD.", "1- " + YER + "."), rows(list.listView));
        tap(list.listView, 1, R.id.imgeditClient);
        form = next(list, FormCurrencyActivity.class);
        assertEquals("USD", text(form, R.id.clientName));
        // Renaming to the default currency's name is refused like a duplicate add.
        type(form, R.id.clientName, YER);
        press(form, "حفظ");
        assertEquals("اسم العملة موجود مسبقاً!", alert());
        type(form, R.id.clientName, "Dollar");
        press(form, "حفظ");
        assertEquals("تمت تحديث بيانات العملة بنجاح", alert());

        // Index 0 is the newest currency, id 3.
        tap(list.listView, 0, R.id.imgdeleteClient);
        confirm();
        assertEquals("تمت عملية حـذف العملة بنجاح", alert());
        list = nav(main, R.id.nav_currency, CurrencyActivity.class);
        assertEquals(Arrays.asList("2- Dollar.", "1- " + YER + "."), rows(list.listView));
    }

    @Test
    public void operationsAreAddedListedShownEditedAndDeleted() {
        client("Ali", "777111222");
        MainActivity main = main();
        // The empty-results text is visible while no operation exists.
        assertEquals(View.VISIBLE, main.resultsText.getVisibility());
        main.findViewById(R.id.fab1).performClick();
        FormOpsActivity form = next(main, FormOpsActivity.class);
        // A new operation starts with the default currency selected.
        assertEquals(YER, form.currencySpinner.getSelectedItem());
        // A partial name is enough, because pickClient takes the first search result.
        pickClient(form, "Al");
        assertEquals("Ali  /  777111222", text(form, R.id.clientname));
        type(form, R.id.optoyou, "500");
        form.findViewById(R.id.dateselected).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 selects the first month of the year.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("2024-01-15", text(form, R.id.dateselected));
        press(form, "حفظ");
        // Everything but the statement is filled, so the statement check is the one that fails.
        assertEquals("يجب كتابة البيان ", alert());
        type(form, R.id.opayan, "rent");
        press(form, "حفظ");
        assertEquals("تم اضافة العملية بنجاح", alert());
        // The form stays open after a save, so the second operation reuses it with only the owed
        // amount set.
        saveOp(form, "Ali", "", "200", "2024-02-01", "fee");
        assertEquals("تم اضافة العملية بنجاح", alert());

        // A null screen means the item reloads the operations list inside MainActivity itself.
        nav(main, R.id.nav_ops, null);
        assertEquals(Arrays.asList("2- Ali.", "1- Ali."), rows(main.opsListView));
        // A row shows three lines: number and client, the owed amount with its currency, then the
        // statement.
        assertEquals("2- Ali.\nعليكم: 200 " + YER + "\nالبيان: fee", row(main.opsListView, 0));

        tap(main.opsListView, 1, R.id.imgdetailClient);
        DetailOpActivity detail = next(main, DetailOpActivity.class);
        // Operation 1 was never edited and had no owed amount, so both of those values show empty.
        assertEquals(Arrays.asList("رقم العميل:", "1", "اسم العميل:", "Ali", "لكم (دائن):", "500",
                "عليكم (مدين):", "", "العملة:", YER, "البيان:", "rent", "تأريخ الانشاء:", TODAY,
                "تأريخ العملية:", "2024-01-15", "تأريخ التحديث:", ""), texts(detail.tblview));

        // Index 0 is operation 2, whose owed amount 200 is changed to 250.
        tap(main.opsListView, 0, R.id.imgeditClient);
        form = next(main, FormOpsActivity.class);
        assertEquals("200", text(form, R.id.opmustyou));
        type(form, R.id.opmustyou, "250");
        press(form, "حفظ");
        assertEquals("تم تحديث بيانات العملية بنجاح", alert());

        // Deleting index 1 removes operation 1 and leaves only the edited one.
        tap(main.opsListView, 1, R.id.imgdeleteClient);
        confirm();
        assertEquals("تمت عملية حـذف العملية بنجاح", alert());
        nav(main, R.id.nav_ops, null);
        assertEquals("2- Ali.\nعليكم: 250 " + YER + "\nالبيان: fee", row(main.opsListView, 0));
        assertEquals(1, main.opsListView.getAdapter().getCount());
    }

    @Test
    public void saveOpChecksEachFieldInTurn() {
        // Each save fills one more field, so the checks show their order: client, amounts, date,
        // statement, digits only, then currency.
        client("Ali", "1");
        FormOpsActivity form = start(FormOpsActivity.class);
        press(form, "حفظ");
        assertEquals("يجب اختيار العميل", alert());
        pickClient(form, "Ali");
        press(form, "حفظ");
        assertEquals("يجب تعبئة حقل عليكم او لكم!", alert());
        type(form, R.id.optoyou, "5");
        press(form, "حفظ");
        assertEquals("من فضلك قم باختيار التأريخ!", alert());
        // Typing the date straight into the field passes the date check without the picker.
        type(form, R.id.dateselected, "2024-01-01");
        press(form, "حفظ");
        assertEquals("يجب كتابة البيان ", alert());
        // The other amount is valid, yet a non-digit in either field is refused.
        type(form, R.id.opmustyou, "x1");
        press(form, "حفظ");
        assertEquals("حقل لكم وحقل عليكم مسموح فقط ارقام!", alert());

        // With every currency row deleted, a freshly started form has none to select, and that is
        // the only failing check.
        db.delete("currencies", null, null);
        form = start(FormOpsActivity.class);
        saveOp(form, "Ali", "5", "", "2024-01-01", "x");
        assertEquals("اختر العملة", alert());
    }

    @Test
    public void operationsListPagesAndFiltersByClientDatesAndStatement() {
        client("Ali", "1");
        client("Omar", "2");
        // 32 old operations plus 3 more make ids 1 to 35.
        for (int i = 0; i < 32; i++) {
            op(1, "1", "", "2023-05-05", "old", 1);
        }
        op(1, "100", "", "2024-01-10", "rent", 1);
        op(1, "", "50", "2024-02-10", "fee", 1);
        op(2, "70", "", "2024-01-20", "rent", 1);
        MainActivity main = main();
        ListView list = main.opsListView;
        // The list loads 30 rows at first; selecting row 29, the last loaded one, loads the other
        // 5 to make 35.
        assertEquals(30, list.getAdapter().getCount());
        list.setSelection(29);
        TestSupport.idle();
        assertEquals(35, list.getAdapter().getCount());

        // Operation 35 is the only one of the second client, so searching that name leaves one
        // row.
        assertEquals(Arrays.asList("35- Omar."), search(main, "Om", "", "", ""));
        shadowOf(main).clickMenuItem(R.id.action_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clientnameSearch)).setText("");
        press(dialog.getWindow().getDecorView(), "بحث");
        assertEquals(30, list.getAdapter().getCount());
        // Navigating back to operations also drops any filter.
        nav(main, R.id.nav_ops, null);
        assertEquals(30, list.getAdapter().getCount());
        // A null client keeps the client filter empty; only the two operations dated after the
        // from date remain, ids 34 and 35.
        assertEquals(Arrays.asList("35- Omar.", "34- Ali."), search(main, null, "2024-01-15", "", ""));
        nav(main, R.id.nav_ops, null);
        // The old operations fall within the to date but their statement does not contain ren, and
        // operation 35 is after the to date, so only 33 is left.
        assertEquals(Arrays.asList("33- Ali."), search(main, null, "", "2024-01-15", "ren"));
    }

    @Test
    public void reportSumsEachCurrencyForTheChosenClientDatesAndStatement() {
        client("Ali", "1");
        client("Omar", "2");
        // The added currency gets id 2, which op uses for its last row.
        db.insertRow(values("curr_name", "USD"), "currencies");
        op(1, "500", "", "2024-01-10", "rent", 1);
        op(1, "100", "200", "2024-02-10", "fee", 1);
        op(2, "70", "", "2024-03-01", "rent", 1);
        op(1, "", "30", "2024-03-05", "visa", 2);
        ReportActivity report = nav(main(), R.id.nav_report, ReportActivity.class);
        // Sums per currency: credit 500 + 100 + 70 = 670 and debt 200, so the balance is 670 − 200
        // = 470.0; the second currency has credit 0 and debt 30, so −30.0.
        assertEquals(Arrays.asList(YER, "لكم (دائن) ", "670", "عليكم (مدين) ", "200", "الرصيد ", "470.0",
                "USD", "لكم (دائن) ", "0", "عليكم (مدين) ", "30", "الرصيد ", "-30.0"), report(report));

        press(report, "اختيار العميل");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clientnameSearch)).setText("Omar");
        ((ViewGroup) dialog.findViewById(R.id.layResSerClients)).getChildAt(0).performClick();
        assertEquals(Arrays.asList(YER, "لكم (دائن) ", "70", "عليكم (مدين) ", "0", "الرصيد ", "70.0"),
                report(report));
        // That client has no operation with this statement, so the report shows only the no-data
        // text.
        type(report, R.id.payan, "fee");
        assertEquals(Arrays.asList("لم يتم العثور على بيانات!"), report(report));

        // A fresh report has no client chosen; the range keeps the operation with credit 100 and
        // debt 200 and the one dated on the to date itself with credit 70, so credit 170 − debt
        // 200 = −30.0.
        report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        type(report, R.id.datefrom, "2024-02-01");
        type(report, R.id.dateto, "2024-03-01");
        assertEquals(Arrays.asList(YER, "لكم (دائن) ", "170", "عليكم (مدين) ", "200", "الرصيد ", "-30.0"),
                report(report));
    }

    @Test
    public void exportCopiesTheDatabaseAndImportBringsItBack() {
        client("Ali", "1");
        ExportImportActivity screen = nav(main(), R.id.nav_import, ExportImportActivity.class);
        press(screen, "استيراد قاعدة البيانات");
        // Importing before any file is chosen fails and reports this in pathdb.
        assertEquals("لم يتم استيراد قاعدة البيانات بنجاح! خطأ", screen.pathdb.getText().toString());
        press(screen, "تصدير قاعدة البيانات");
        assertTrue(screen.resExport.getText().toString().startsWith("تم تصدير قاعدة البيانات بنجاح!"));
        // The export writes the database file under this folder of external storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "DaftarHisabati/backups/databases/databasehisabati");
        assertTrue(backup.exists());

        // A second client is added after the export, so a correct import must remove it again.
        client("Omar", "2");
        press(screen, "اختيار ملف قاعدة البيانات");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Returns the backup file as the chooser's result, which sets the path the import reads.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals("مسار ملف قاعدة البيانات: " + backup.getPath(), screen.pathdb.getText().toString());
        press(screen, "استيراد قاعدة البيانات");
        assertEquals("تم استيراد قاعدة البيانات بنجاح!", screen.pathdb.getText().toString());
        ClientsActivity clients = start(ClientsActivity.class);
        // Only the client that existed at export time is back, so the import replaced the whole
        // database.
        assertEquals(Arrays.asList("1- Ali"), rows(clients.listView));
    }

    @Test
    public void notebookScreensSendASignedOutUserToLogin() {
        // Clearing these preferences signs the user out for the notebook screens.
        RuntimeEnvironment.getApplication().getSharedPreferences("name_shared", 0).edit().clear().commit();
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, ClientsActivity.class, FormOpsActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // FormOpsActivity also finishes itself after sending the user to login.
        assertTrue(Robolectric.buildActivity(FormOpsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void notebookDatabaseUpgradesAndAnUnknownLinkGivesFourEmptyFields() {
        for (String link : new String[]{"", "x9"}) {
            // An empty or unknown link gives four empty strings rather than null.
            assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(db.getClientByLink(link)));
        }
        // Running the upgrade from version 1 to 2 still leaves exactly one currency row.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(1, db.countRows("select * from currencies"));
    }

    // ---- helpers: the screens as a user drives them

    private static MainActivity main() {
        return start(MainActivity.class);
    }

    private static <T extends Activity> T nav(MainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view1)).getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
        // next also asserts that the started activity is of the expected type.
        return screen == null ? null : next(main, screen);
    }

    private static void press(Activity a, String label) {
        press(a.getWindow().getDecorView(), label);
    }

    private static void press(View root, String label) {
        // Presses the first button whose text equals the label exactly, and fails the test if none
        // matches.
        for (Button b : TestSupport.views(root, Button.class)) {
            if (b.getText().toString().equals(label)) {
                b.performClick();
                TestSupport.idle();
                return;
            }
        }
        fail("no button " + label);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        TestSupport.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View root) {
        List<String> all = new ArrayList<>();
        for (TextView t : TestSupport.views(root, TextView.class)) {
            all.add(t.getText().toString());
        }
        return all;
    }

    private static String alert() {
        // The latest alert is not reset here, so this reads whatever alert was shown most
        // recently.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private static String row(ListView list, int i) {
        // Builds row i fresh through the adapter, so it works whether or not the ListView has laid
        // that row out.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.viewNameClient)).getText().toString();
    }

    /** The first line of each row. */
    private static List<String> rows(ListView list) {
        List<String> all = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.add(row(list, i).split("\n")[0]);
        }
        return all;
    }

    private static void tap(ListView list, int i, int icon) {
        // The icon is clicked on a freshly built row view, so its listener comes from the adapter.
        list.getAdapter().getView(i, null, list).findViewById(icon).performClick();
        TestSupport.idle();
    }

    private static void fillClient(FormClient form, String name, String tel, String address, String trade) {
        type(form, R.id.clientName, name);
        type(form, R.id.clientTel, tel);
        type(form, R.id.clientAddress, address);
        type(form, R.id.tradename, trade);
        // The save button is found by id, because the form's label differs between adding and
        // editing.
        form.findViewById(R.id.btnSaveClient).performClick();
        TestSupport.idle();
    }

    private static void pickClient(FormOpsActivity form, String typed) {
        // No idle follows the click on a result, so the chosen client is set synchronously.
        press(form, "اختيار العميل");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clientnameSearch)).setText(typed);
        ((ViewGroup) dialog.findViewById(R.id.layResSerClients)).getChildAt(0).performClick();
    }

    private static void saveOp(FormOpsActivity form, String client, String toYou, String mustYou, String date, String payan) {
        pickClient(form, client);
        type(form, R.id.optoyou, toYou);
        type(form, R.id.opmustyou, mustYou);
        type(form, R.id.dateselected, date);
        type(form, R.id.opayan, payan);
        press(form, "حفظ");
    }

    /** The operations' search dialog; a null client leaves the client filter alone. */
    private static List<String> search(MainActivity main, String client, String from, String to, String payan) {
        // The search menu item opens a dialog holding the client, date and statement filters.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (client != null) {
            ((EditText) dialog.findViewById(R.id.clientnameSearch)).setText(client);
            ((ViewGroup) dialog.findViewById(R.id.layResSerClients)).getChildAt(0).performClick();
        }
        ((EditText) dialog.findViewById(R.id.datefrom)).setText(from);
        ((EditText) dialog.findViewById(R.id.dateto)).setText(to);
        ((EditText) dialog.findViewById(R.id.payan)).setText(payan);
        press(dialog.getWindow().getDecorView(), "بحث");
        return rows(main.opsListView);
    }

    private static List<String> report(ReportActivity report) {
        press(report, "عرض التقرير");
        // Reads every text of the report layout in order: currency name, then label and value
        // pairs.
        return texts(report.reportLayout);
    }

    // ---- helpers: data put straight into the notebook

    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        // Arguments come as key then value; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        return v;
    }

    private void client(String name, String tel) {
        db.insertRow(values("client_name", name, "client_tel", tel, "client_address", "Sanaa"), "clients");
    }

    private void op(int client, String toYou, String mustYou, String date, String payan, int currency) {
        // Ids and amounts are passed as strings, and an empty string stands for an amount not
        // given.
        db.insertRow(values("op_client_id", "" + client, "op_toyou", toYou, "op_mustyou", mustYou,
                "op_date_selected", date, "op_payan", payan, "op_currency_id", "" + currency), "operations");
    }

    /** Stands in for the contacts app that the phone picker asks. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One phone-number column with one row is all the form reads from the picked contact.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"777555666"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
