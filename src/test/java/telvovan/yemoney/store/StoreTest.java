/*
 * Robolectric tests that drive the store screens the way a user would, for agents signed in
 * through TestSupport. The screens covered are category browsing, traders, product lists with
 * search, quantity controls, votes, details, favourites and cart, checkout, adding and editing
 * products, and the sales table with printing. Most tests move between screens with next, which
 * starts whichever activity the current one last launched. row scrolls a list position into view,
 * which is also what triggers loading the next page. Two Robolectric shadows replace PdfDocument
 * and PrintManager for the print test, so a small PDF is written and the print adapter is kept for
 * checking. Activity state is read straight from fields such as items, cartItems and products.
 */
package telvovan.yemoney.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvovan.yemoney.TestSupport.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;
import telvovan.yemoney.TestSupport;
import telvovan.yemoney.custom_gallery;
import telvovan.yemoney.util.AppUtils;

/** The store's jobs, each run against the stub server as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void categoriesOpenSubCategoriesProductsAndTraders() {
        TestSupport.login("agent2", "pass2");
        // An empty intent opens the top level of the categories.
        CategoryActivity top = start(CategoryActivity.class, new Intent());
        assertEquals(3, top.categoryGrid.getCount());
        top.categoryGrid.performItemClick(null, 0, 0);
        // Clicking the first top-level category opens another CategoryActivity that holds its two
        // sub-categories.
        CategoryActivity sub = next(top);
        assertEquals(2, sub.categoryGrid.getCount());
        sub.categoryGrid.performItemClick(null, 0, 0);
        CategoryActivity last = next(sub);
        // The last category level starts the product list and finishes itself, so two hops lead to
        // ProductsActivity.
        ProductsActivity phones = next(last);
        assertTrue(last.isFinishing());
        assertTrue(phones.items.size() >= 2);
        for (HashMap<String, String> item : phones.items) {
            // Every product reached this way belongs to category "4".
            assertEquals("4", item.get("cat_id"));
        }

        top.findViewById(R.id.traders).performClick();
        TradersActivity traders = next(top);
        assertEquals(3, traders.items.size());
        // Clicking row 1 opens the products of that trader only, matched by client_id.
        row(traders.listView, 1).performClick();
        ProductsActivity store = next(traders);
        assertTrue(store.items.size() >= 2);
        for (HashMap<String, String> item : store.items) {
            assertEquals(traders.items.get(1).get("client_id"), item.get("client_id"));
        }
        // This button lists products whose client_id is "0".
        traders.findViewById(R.id.btntraderadmin).performClick();
        ProductsActivity admin = next(traders);
        assertTrue(admin.items.size() >= 2);
        for (HashMap<String, String> item : admin.items) {
            assertEquals("0", item.get("client_id"));
        }
    }

    @Test
    public void productsPageSearchQuantityVoteAndDetail() {
        TestSupport.login("agent3", "pass3");
        ProductsActivity products = allProducts();
        // Products load in pages of 30.
        assertEquals(30, products.items.size());
        // Bringing the last row of the first page into view is what asks for the next page.
        row(products.listView, 29);
        assertTrue(products.items.size() > 30);
        for (int i = 1; i < products.items.size(); i++) {
            // Ids fall strictly from row to row across the page seam, so the pages neither overlap
            // nor repeat rows.
            assertTrue(id(products.items.get(i)) < id(products.items.get(i - 1)));
        }

        ((EditText) products.findViewById(R.id.search)).setText("حاسوب");
        products.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        // The search returns a filtered set smaller than one page, and every name contains the
        // search term.
        assertTrue(products.items.size() >= 2 && products.items.size() < 30);
        for (HashMap<String, String> item : products.items) {
            assertTrue(item.get("product_name").contains("حاسوب"));
        }

        View row = row(products.listView, 0);
        String id = products.items.get(0).get("id");
        // Quantity controls are found by tag, with a prefix plus the product id. Starting from 1,
        // two plus clicks and one minus click leave 2.
        row.findViewWithTag("plus" + id).performClick();
        row.findViewWithTag("plus" + id).performClick();
        row.findViewWithTag("minus" + id).performClick();
        assertEquals("2", ((EditText) row.findViewWithTag("qty" + id)).getText().toString());

        row.findViewById(R.id.vote).performClick();
        AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
        TextView result = vote.findViewById(R.id.resvote);
        // Confirming without picking a grade only shows a prompt in the result view and sends
        // nothing.
        vote.findViewById(R.id.btnok).performClick();
        assertEquals("من فضلك اختر درجة للتصويت", result.getText().toString());
        vote.findViewById(R.id.vote2).performClick();
        vote.findViewById(R.id.btnok).performClick();
        TestSupport.idle();
        // After the grade is sent, the result text ends with the rating the server returns, "2.0"
        // here.
        assertTrue(result.getText().toString(), result.getText().toString().endsWith("2.0"));

        row.findViewById(R.id.name).performClick();
        // Clicking the product name opens its DetailActivity, which shows the same name.
        DetailActivity detail = next(products);
        assertEquals(products.items.get(0).get("product_name"), ((TextView) detail.findViewById(R.id.name)).getText().toString());
        detail.findViewById(R.id.plus).performClick();
        assertEquals("2", ((EditText) detail.findViewById(R.id.qty)).getText().toString());
        // Adding to the cart from the detail screen shows a confirmation alert once the request
        // finishes.
        detail.findViewById(R.id.cart).performClick();
        TestSupport.idle();
        assertEquals("تم تحديث السلة", message());
        detail.findViewById(R.id.fav).performClick();
        TestSupport.idle();
        // The favourite control's text colour shows its state: the first click turns it blue, and
        // the second turns it back to grey.
        assertEquals(Color.parseColor("#2196f3"), ((TextView) detail.findViewById(R.id.fav)).getCurrentTextColor());
        detail.findViewById(R.id.fav).performClick();
        TestSupport.idle();
        assertEquals(Color.parseColor("#545251"), ((TextView) detail.findViewById(R.id.fav)).getCurrentTextColor());

        // Row 0 is passed back in as the convertView for position 1. The reused view must show
        // position 1's own quantity, 1, and carry that product's id in its tags, not the 2 set on
        // row 0.
        View reused = products.adapter.getView(1, row, products.listView);
        assertEquals("1", ((EditText) reused.findViewWithTag("qty" + products.items.get(1).get("id"))).getText().toString());
    }

    @Test
    public void cartFavouritesMyProductsAndTradersLoadTheirNextPageBelowTheFirst() throws Exception {
        TestSupport.login("agent1", "pass1");
        ProductsActivity products = allProducts();
        // Loads the second page so the loop below goes over every product.
        row(products.listView, 29);
        for (int i = 0; i < products.items.size(); i++) {
            View row = row(products.listView, i);
            row.findViewById(R.id.cart).performClick();
            // Clicking moves a tag from "@done@" to "@undone@", as the favourites test shows. Only
            // rows still marked "@done@" are clicked, so products that are already favoured stay
            // favoured.
            if (row.findViewById(R.id.fav).getTag().toString().contains("@done@")) {
                row.findViewById(R.id.fav).performClick();
            }
            TestSupport.idle();
        }
        CartActivity cart = openCart();
        // The cart also pages by 30, and after scrolling it holds every product added.
        assertEquals(30, cart.cartItems.size());
        row(cart.listView, 29);
        assertEquals(products.items.size(), cart.cartItems.size());

        CategoryActivity home = start(CategoryActivity.class, new Intent());
        home.findViewById(R.id.btn_header_fav).performClick();
        FavActivity favs = next(home);
        // Favourites page the same way, and every product ends up in them.
        assertEquals(30, favs.products.size());
        row(favs.listView, 29);
        assertEquals(products.items.size(), favs.products.size());

        for (int i = 0; i < 22; i++) {
            // Each round adds one product in category "4" with one image, so the agent's own list
            // runs past a first page of 30.
            AddProductActivity form = start(AddProductActivity.class, new Intent().putExtra("catid", "4"));
            fill(form, "منتج للصفحة الثانية " + i, "100", "0", "وصف المنتج بالتفصيل الكامل");
            form.findViewById(R.id.btnselectimagesop).performClick();
            // The gallery's result is faked: the intent it was started with comes back with a
            // "data" extra that holds the picture's file path.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", image(form, "p" + i)));
            form.findViewById(R.id.btnsbmit).performClick();
            TestSupport.idle();
        }
        MyProductsActivity mine = start(MyProductsActivity.class, new Intent());
        assertEquals(30, mine.items.size());
        row(mine.listView, 29);
        assertTrue(mine.items.size() > 30);
        for (int i = 1; i < mine.items.size(); i++) {
            assertTrue(id(mine.items.get(i)) < id(mine.items.get(i - 1)));
        }

        // the seed has fewer than a page of traders: the server's answer for a next page comes in as it would
        TradersActivity traders = start(TradersActivity.class, new Intent());
        int shown = traders.items.size();
        // The reply has the server's shape: success "1", an empty error, and a one-record data
        // array copied from the first trader.
        JSONObject next = new JSONObject().put("success", "1").put("error", "")
                .put("data", new JSONArray().put(new JSONObject(traders.items.get(0))));
        // The response is fed in with the "gettraders" tag and "0". The list grows by one, so a
        // further page is appended rather than replacing the rows already shown.
        traders.onResponse(next.toString(), "gettraders", "0");
        assertEquals(shown + 1, traders.items.size());
    }

    @Test
    public void emptiedQuantityFieldsCountFromNothing() {
        TestSupport.login("agent3", "pass3");
        ProductsActivity products = allProducts();
        View row = row(products.listView, 0);
        String id = products.items.get(0).get("id");
        EditText qty = (EditText) row.findViewWithTag("qty" + id);
        qty.setText("");
        // On an empty quantity field, minus leaves the field empty instead of failing to parse it.
        row.findViewWithTag("minus" + id).performClick();
        assertEquals("", qty.getText().toString());
        row.findViewWithTag("plus" + id).performClick();
        // Plus on an empty field counts from zero and gives "1".
        assertEquals("1", qty.getText().toString());

        // The detail screen and the favourites rows below must treat an emptied field the same
        // way.
        row.findViewById(R.id.name).performClick();
        DetailActivity detail = next(products);
        EditText detailQty = detail.findViewById(R.id.qty);
        detailQty.setText("");
        detail.findViewById(R.id.minus).performClick();
        assertEquals("", detailQty.getText().toString());
        detail.findViewById(R.id.plus).performClick();
        assertEquals("1", detailQty.getText().toString());

        CategoryActivity home = start(CategoryActivity.class, new Intent());
        home.findViewById(R.id.btn_header_fav).performClick();
        FavActivity favs = next(home);
        row = row(favs.listView, 0);
        id = favs.products.get(0).get("id");
        qty = (EditText) row.findViewWithTag("qty" + id);
        qty.setText("");
        row.findViewWithTag("minus" + id).performClick();
        assertEquals("", qty.getText().toString());
        row.findViewWithTag("plus" + id).performClick();
        assertEquals("1", qty.getText().toString());
    }

    @Test
    public void favouritesListTheFavouredAndLoseTheOneTakenOff() {
        TestSupport.login("agent3", "pass3");
        ProductsActivity products = allProducts();
        String id = products.items.get(0).get("id");
        TextView star = (TextView) row(products.listView, 0).findViewById(R.id.fav);
        star.performClick();
        TestSupport.idle();
        // Once a product is favoured, its control's tag changes to "fav", then the id, then
        // "@undone@".
        assertTrue(star.getTag().toString().startsWith("fav" + id + "@undone@"));

        CategoryActivity home = start(CategoryActivity.class, new Intent());
        home.findViewById(R.id.btn_header_fav).performClick();
        FavActivity favs = next(home);
        assertTrue(favs.products.size() >= 2);
        int index = indexOf(favs.products, id);
        row(favs.listView, index).findViewById(R.id.fav).performClick();
        TestSupport.idle();
        // Removing the favourite drops the product from the in-memory list at once.
        assertEquals(-1, indexOf(favs.products, id));
        favs.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        // Reloading still leaves it out, so the server removed it as well.
        assertEquals(-1, indexOf(favs.products, id));
    }

    @Test
    public void cartTotalFollowsItsLinesPlusMinusAndRemoval() {
        TestSupport.login("agent2", "pass2");
        ProductsActivity products = allProducts();
        for (int i = 0; i < 2; i++) {
            View row = row(products.listView, i);
            row.findViewById(R.id.cart).performClick();
            TestSupport.idle();
        }
        CartActivity cart = openCart();
        assertTrue(cart.cartItems.size() >= 2);
        // The shown total must equal the sum of quantity times price over all lines.
        assertEquals(linesSum(cart), total(cart));

        String id = products.items.get(0).get("id");
        int index = indexOf(cart.cartItems, id);
        int qty = Integer.parseInt(cart.cartItems.get(index).get("qtycart"));
        int price = Integer.parseInt(cart.cartItems.get(index).get("price"));
        int before = total(cart);
        View row = row(cart.listView, index);
        row.findViewWithTag("plus" + id).performClick();
        TestSupport.idle();
        // For example, a line with quantity 2 and price 500 shows 1500 after plus, and the total
        // grows by 500.
        assertEquals(String.valueOf((qty + 1) * price), ((TextView) row.findViewWithTag("sumitem" + id)).getText().toString());
        assertEquals(before + price, total(cart));
        cart.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        // After a reload the server has the raised quantity and the total is unchanged, so plus
        // was saved rather than only shown.
        assertEquals(String.valueOf(qty + 1), cart.cartItems.get(indexOf(cart.cartItems, id)).get("qtycart"));
        assertEquals(before + price, total(cart));

        // The list is redrawn by the reload, so the row has to be found again.
        row = row(cart.listView, indexOf(cart.cartItems, id));
        row.findViewWithTag("minus" + id).performClick();
        TestSupport.idle();
        assertEquals(before, total(cart));
        int lines = cart.cartItems.size();
        // The cart control on a cart row removes the whole line. The line count drops by one and
        // the total again matches the remaining lines.
        row.findViewById(R.id.cart).performClick();
        TestSupport.idle();
        assertEquals(lines - 1, cart.cartItems.size());
        assertEquals(-1, indexOf(cart.cartItems, id));
        assertEquals(linesSum(cart), total(cart));
        cart.findViewById(R.id.btnsubmit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnok).performClick();
        // Confirming the order form first shows an alert that states the current total in YER.
        assertTrue(message().contains(linesSum(cart) + " YER"));
    }

    @Test
    public void checkoutConfirmsTheTotalRefusesShortReceiverDataAndEmptiesTheCart() {
        TestSupport.login("agent2", "pass2");
        ProductsActivity products = allProducts();
        row(products.listView, 0).findViewById(R.id.cart).performClick();
        TestSupport.idle();
        CartActivity cart = openCart();
        String sum = String.valueOf(total(cart));
        cart.findViewById(R.id.btnsubmit).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The same form dialog stays open across the cases, so this result view is read after each
        // attempt.
        TextView result = form.findViewById(R.id.respaid);
        String[][] cases = {
                {"صنعاء", "علي محمد صالح اليمني", "771234567", "عنوان المستلم"},
                {"صنعاء - شارع الزبيري", "علي", "771234567", "اسم المستلم"},
                {"صنعاء - شارع الزبيري", "علي محمد صالح اليمني", "7712", "رقم هاتف"},
                {"صنعاء - شارع الزبيري", "علي محمد صالح اليمني", "771234567", ""}};
        // Each of the first three cases breaks one receiver field: address, name or phone. After
        // the total is confirmed, the result text names that field. The fourth case is valid and
        // places the order.
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.rcvraddress)).setText(c[0]);
            ((EditText) form.findViewById(R.id.rcvrname)).setText(c[1]);
            ((EditText) form.findViewById(R.id.rcvrmobile)).setText(c[2]);
            form.findViewById(R.id.btnok).performClick();
            assertTrue(message().contains(sum + " YER"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            if (!c[3].equals("")) {
                assertTrue(result.getText().toString(), result.getText().toString().contains(c[3]));
            }
        }
        // A placed order reports its amount, then empties the cart both in the activity and on the
        // server, as a freshly opened cart shows.
        assertEquals("تم تنفيذ الطلب بمبلغ " + sum + " YER", message());
        assertEquals(0, cart.cartItems.size());
        assertEquals(0, openCart().cartItems.size());

        cart.findViewById(R.id.btnsubmit).performClick();
        form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.rcvraddress)).setText(cases[3][0]);
        ((EditText) form.findViewById(R.id.rcvrname)).setText(cases[3][1]);
        ((EditText) form.findViewById(R.id.rcvrmobile)).setText(cases[3][2]);
        form.findViewById(R.id.btnok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Sending valid data with an empty cart puts a cart-is-empty message in the new form's
        // result view.
        assertEquals("السلة فارغة", ((TextView) form.findViewById(R.id.respaid)).getText().toString());
    }

    @Test
    public void myProductsAddWithImagesEditDeleteImageAndDelete() throws Exception {
        TestSupport.login("agent1", "pass1");
        MyProductsActivity mine = start(MyProductsActivity.class, new Intent());
        mine.findViewById(R.id.btnaddproduct).performClick();
        CategoryActivity pick = next(mine);
        // The add button opens the category screen in picking mode, with its own title.
        assertEquals("اختر التصنيف", pick.getTitle().toString());
        pick.categoryGrid.performItemClick(null, 2, 0);
        // Picking a category reaches the form through one more activity, hence the two hops.
        AddProductActivity form = next(next(pick));
        // The time-based suffix makes the name unique, so the later searches find only this
        // product.
        String name = "منتج تجريبي " + System.nanoTime();
        // Each case breaks exactly one rule and passes the ones before it, so the expected message
        // also shows the order of the checks. Name length comes first, then a missing price, a
        // short description, a status outside 0 and 1, and finally no image.
        String[][] cases = {
                {"قصير", "1500", "1", "وصف المنتج بالتفصيل الكامل", "اسم المنتج قصير جدا"},
                {name, "", "1", "وصف المنتج بالتفصيل الكامل", "يجب كتابة سعر المنتج"},
                {name, "1500", "1", "وصف قصير", "وصف المنتج قصير جدا"},
                {name, "1500", "2", "وصف المنتج بالتفصيل الكامل", "حالة المنتج يجب ان تكون قيمة (0,1)"},
                {name, "1500", "1", "وصف المنتج بالتفصيل الكامل", "يجب تحميل صورة للمنتج"}};
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            form.findViewById(R.id.btnsbmit).performClick();
            assertEquals(c[4], message());
        }
        form.findViewById(R.id.btnselectimagesop).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(custom_gallery.class.getName(), gallery.getComponent().getClassName());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("data", image(form, "a") + "|" + image(form, "b")));
        assertEquals(2, ((android.widget.GridView) form.findViewById(R.id.grddisplayimgsop)).getCount());
        form.findViewById(R.id.btnsbmit).performClick();
        TestSupport.idle();
        assertEquals("تم حفظ المنتج", message());
        // A successful save clears the form for the next product.
        assertEquals("", ((EditText) form.findViewById(R.id.name)).getText().toString());

        ((EditText) mine.findViewById(R.id.search)).setText(name);
        mine.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        assertEquals(1, mine.items.size());
        String id = mine.items.get(0).get("id");
        // Stored image paths each start with "@": two images give "@x@y", which splits into an
        // empty piece and two paths, three in all.
        assertEquals(3, mine.items.get(0).get("path_img").split("@").length);
        assertEquals(View.VISIBLE, row(mine.listView, 0).findViewById(R.id.linactions).getVisibility());
        // In the agent's own list, a row shows the edit and delete actions and hides voting.
        assertEquals(View.GONE, row(mine.listView, 0).findViewById(R.id.vote).getVisibility());
        ProductsActivity all = allProducts();
        ((EditText) all.findViewById(R.id.search)).setText(name);
        all.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        // The same product in the all-products list shows voting and no actions.
        assertEquals(View.GONE, row(all.listView, 0).findViewById(R.id.linactions).getVisibility());
        assertEquals(View.VISIBLE, row(all.listView, 0).findViewById(R.id.vote).getVisibility());
        row(mine.listView, 0).findViewWithTag("edit" + id).performClick();
        AddProductActivity edit = next(mine);
        assertEquals(name, ((EditText) edit.findViewById(R.id.name)).getText().toString());
        android.widget.LinearLayout images = edit.findViewById(R.id.linimgs);
        assertEquals(2, images.getChildCount());
        ((android.view.ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals(1, images.getChildCount());
        ((EditText) edit.findViewById(R.id.price)).setText("2500");
        edit.findViewById(R.id.btnselectimagesop).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", image(edit, "c")));
        edit.findViewById(R.id.btnsbmit).performClick();
        TestSupport.idle();
        assertEquals("تم حفظ المنتج", message());
        mine.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        assertEquals(1, mine.items.size());
        assertEquals("2500", mine.items.get(0).get("price"));
        // One image was removed and one was added, so the product still has two images and
        // path_img again splits into three pieces.
        assertEquals(3, mine.items.get(0).get("path_img").split("@").length);

        row(mine.listView, 0).findViewWithTag("delete" + id).performClick();
        TestSupport.idle();
        assertEquals("تم حذف المنتج", message());
        mine.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        // After deletion a reload finds nothing under the unique name.
        assertEquals(0, mine.listView.getCount());
    }

    @Test
    @Config(shadows = {StoreTest.Pdf.class, StoreTest.Printer.class})
    public void salesAndPurchasesTableLoadsMoreAtTheBottomAndPrints() {
        TestSupport.login("agent1", "pass1");
        MyPaidProductsActivity sales = start(MyPaidProductsActivity.class, new Intent());
        android.widget.TableLayout table = sales.findViewById(R.id.table);
        // The table starts with 51 child rows.
        assertEquals(51, table.getChildCount());
        ScrollViewExt scroll = sales.findViewById(R.id.scroll);
        // Scrolling to the table's bottom minus the viewport height puts the view at its very end,
        // which ScrollViewExt reports as a request for more rows.
        scroll.scrollTo(0, table.getBottom() - scroll.getHeight());
        TestSupport.idle();
        assertTrue(table.getChildCount() > 52);
        // The growth over 51 equals paidProducts' size, so the list then holds the rows just
        // appended.
        assertEquals(51 + sales.paidProducts.size(), table.getChildCount());
        ((EditText) sales.findViewById(R.id.search)).setText("هاتف");
        sales.findViewById(R.id.btnsearch).performClick();
        TestSupport.idle();
        assertTrue(sales.paidProducts.size() > 0);
        // After a search there is one row per result plus one more.
        assertEquals(sales.paidProducts.size() + 1, table.getChildCount());

        File dir = sales.getExternalFilesDir(null);
        sales.findViewById(R.id.btnprint).performClick();
        // Printing writes exactly one non-empty invo_no_*.pdf file into the app's external files
        // directory.
        File[] pdfs = dir.listFiles((d, n) -> n.startsWith("invo_no_") && n.endsWith(".pdf"));
        assertNotNull(pdfs);
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].length() > 0);
        // The print service is handed a PdfPrintAdapter.
        assertTrue(Printer.adapter instanceof PdfPrintAdapter);

        // The "clnt" extra switches the screen to the agent's purchases, with its own title and
        // four rows here.
        MyPaidProductsActivity buys = start(MyPaidProductsActivity.class, new Intent().putExtra("clnt", "1"));
        assertEquals("مشترياتي", buys.getTitle().toString());
        assertEquals(4, ((android.widget.TableLayout) buys.findViewById(R.id.table)).getChildCount());
    }

    /** PdfDocument stand-in for the JVM host, which has no native PDF writer: writes a one-line PDF. */
    @Implements(PdfDocument.class)
    public static class Pdf {
        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // The page draws on a canvas backed by a bitmap of the page's size. Page's constructor
            // is not public, so reflection builds it.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        /**
         * There is nothing to flush, so finishing a page does nothing.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // A few PDF header and end bytes are enough for the printed file to have a non-zero
            // length.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }

        @Implementation
        protected void close() {
        }
    }

    /** Keeps the adapter handed to the printer. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * The field is static, so it keeps the last adapter across tests in the same JVM until
         * print is called again.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter printAdapter, PrintAttributes attributes) {
            adapter = printAdapter;
            // Returning no PrintJob works only because the code under test ignores the result, as
            // this test shows.
            return null;
        }
    }

    /** The activity that the given one started last, running. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // Each call takes the next started intent off the shadow's queue. Calling twice walks
        // through the activities in the order they were launched.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            // The class is loaded by name and started with the same intent, so extras such as
            // "clnt" or "catid" reach the new activity.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ProductsActivity allProducts() {
        // A fresh category screen is started each time, so earlier screens do not affect this one.
        CategoryActivity home = start(CategoryActivity.class, new Intent());
        home.findViewById(R.id.allproducts).performClick();
        return next(home);
    }

    private static CartActivity openCart() {
        CategoryActivity home = start(CategoryActivity.class, new Intent());
        home.findViewById(R.id.btn_header_cart).performClick();
        return next(home);
    }

    /** The list's row at that position, scrolled into view. */
    private static View row(ListView list, int position) {
        // Setting the selection makes the ListView build rows around that position. Idling the
        // looper lets its layout and any page load the adapter asks for finish.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestSupport.idle();
        // Child views exist only for visible rows, so the position is offset by the first visible
        // position. With rows 20 to 29 visible, position 29 is child 9.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int id(HashMap<String, String> item) {
        return Integer.parseInt(item.get("id"));
    }

    private static int indexOf(java.util.List<HashMap<String, String>> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static int total(CartActivity cart) {
        // Every non-digit is removed before parsing. For example, "Total: 4500 YER" gives 4500,
        // but a decimal point would be dropped too, so 12.50 reads as 1250.
        return Integer.parseInt(((TextView) cart.findViewById(R.id.sum)).getText().toString().replaceAll("[^0-9]", ""));
    }

    private static int linesSum(CartActivity cart) {
        int sum = 0;
        for (HashMap<String, String> line : cart.cartItems) {
            // Quantities and prices must be whole numbers, or parseInt throws.
            sum += Integer.parseInt(line.get("qtycart")) * Integer.parseInt(line.get("price"));
        }
        return sum;
    }

    private static void fill(AddProductActivity form, String name, String price, String status, String description) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.price)).setText(price);
        ((EditText) form.findViewById(R.id.qty)).setText("3");
        ((EditText) form.findViewById(R.id.status)).setText(status);
        ((EditText) form.findViewById(R.id.description)).setText(description);
    }

    /** A small picture file, as the gallery hands back. */
    private static String image(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 JPEG is enough to give the upload a real picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void reusedListRowsShowTheirOwnImageColoursAndIcon() {
        TestSupport.login("agent2", "pass2");
        TradersActivity traders = start(TradersActivity.class, new Intent());
        HashMap<String, String> trader = new HashMap<>(traders.items.get(0));
        // Two images in the stored "@"-joined form.
        trader.put("path_img", "@uploads/a.png@uploads/b.jpg");
        ArrayList<HashMap<String, String>> one = new ArrayList<>();
        one.add(trader);
        View row = new TraderAdapter(traders, R.layout.pr_trader_row, one).getView(0, null, traders.listView);
        // The adapter tags the image view with the base URL plus the last path, b.jpg, and not the
        // first.
        assertEquals(AppUtils.baseUrl + "uploads/b.jpg", row.findViewById(R.id.img).getTag(R.id.image_loader_url));

        CategoryActivity home = start(CategoryActivity.class, new Intent());
        HashMap<String, String> styled = new HashMap<>();
        styled.put("text_color", "#ff0000");
        styled.put("text_background", "#00ff00");
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        data.add(styled);
        data.add(new HashMap<>());
        // Position 0 gets text colour, background, icon and icon colour. Position 1 gets empty
        // values and an empty map.
        LabeledItemAdapter adapter = new LabeledItemAdapter(home, R.layout.pr_item_cat_new, new String[]{"a", "b"},
                new String[]{"#1565C0", ""}, new String[]{"fa_mobile", ""}, new String[]{"#F3E5F5", ""}, data);
        // Position 0's view is fed back as the convertView for position 1, so anything not reset
        // would carry over.
        View cell = adapter.getView(1, adapter.getView(0, null, home.categoryGrid), home.categoryGrid);
        TextView icon = cell.findViewById(R.id.txticon);
        TextView text = cell.findViewById(R.id.textnote);
        assertEquals("", icon.getText().toString());
        assertEquals(Color.parseColor("#212121"), text.getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) text.getBackground()).getColor());
        // An empty icon colour falls back to colorBasemain2. Empty text styles fall back to
        // #212121 text on a transparent background.
        assertEquals(home.getColor(R.color.colorBasemain2), ((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
    }
}
