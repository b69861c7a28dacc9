/*
 * Drives the stylist's service screens against the mall server and checks both what the lists show
 * and what mall.services records for each product. MyServicesActivity has three tabs: the online
 * tab it opens on, R.id.checking and R.id.no_online. Each tab reloads from page one; a pull up
 * appends the next page of ten, and a pull down replaces the list with page one again.
 * AddServiceActivity shows only the tabs the stylist's type allows, and setStylistType rewrites
 * that type in the saved stylist JSON between logIn and opening a screen. mall.fail(name) makes
 * calls to one method fail until fail(null), which the last test uses to check retries.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellano.stylist.activity.AddServiceActivity;
import com.ellano.stylist.activity.MyServicesActivity;
import com.ellano.stylist.activity.ProductDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My services and add service through the stand-in. */
public class ServicesTest extends AppTest {

    @Test
    public void tabsShowTheStandInsServicesAndPullPagesThem() throws Exception {
        logIn(APPROVED, PASSWORD);
        MyServicesActivity my = open(MyServicesActivity.class);
        PullToRefreshListView list = my.findViewById(R.id.listview);
        // The online tab opens first with three rows, product 1 among them.
        waitFor(() -> rows(list) == 3);
        // 11 under review: the stand-in's pages hold 10
        tap(my, R.id.checking);
        waitFor(() -> rows(list) == 10);
        // Pull up appends the second page, which holds the one remaining row: 10 + 1 = 11.
        list.pullUp();
        waitFor(() -> rows(list) == 11);
        // Pull down puts page one in place of the whole list, so 11 rows fall back to 10 instead
        // of growing.
        list.pullDown();
        waitFor(() -> rows(list) == 10);
        tap(my, R.id.no_online);
        waitFor(() -> rows(list) == 2);
        ListView lv = list.getRefreshableView();
        // Position 1 is the second offline row; with products 4 and 10 offline, the detail screen
        // gets productId 10.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10", detail.getStringExtra("productId"));
    }

    @Test
    public void rowButtonTakesAServiceOfflineAndBackOnline() {
        logIn(APPROVED, PASSWORD);
        MyServicesActivity my = open(MyServicesActivity.class);
        PullToRefreshListView list = my.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 3);
        // Product 1 heads the online list; once its button is confirmed it leaves that list (3 to
        // 2), and the mall stores status 2 for it.
        setRow(list, "下线", "下线成功！");
        waitFor(() -> rows(list) == 2);
        assertEquals(2, mall.services(APPROVED).get("1").getAsInt());
        my.findViewById(R.id.no_online).performClick();
        waitFor(() -> rows(list) == 3); // 1 (just taken offline), 4, 10
        // On the offline tab product 1 now comes first, and the same button carries the online
        // label; confirming it sets the status back to 1, and the tab drops to 2 rows.
        setRow(list, "上线", "上线成功！");
        waitFor(() -> rows(list) == 2);
        assertEquals(1, mall.services(APPROVED).get("1").getAsInt());
    }

    @Test
    public void addServiceShowsTheTabsOfTheStylistsType() {
        logIn(APPROVED, PASSWORD);
        // type -> makeup, nail, eyelash tabs shown
        int[][] cases = {{1, 1, 0, 0}, {2, 0, 1, 0}, {3, 1, 1, 0}, {64, 0, 0, 1}, {65, 1, 0, 1}, {66, 0, 1, 1}};
        for (int[] c : cases) {
            // A fresh activity is opened after each rewrite so that it reads the new type when it
            // is created.
            setStylistType(c[0]);
            AddServiceActivity add = open(AddServiceActivity.class);
            int[] ids = {R.id.makeup, R.id.beautify_fingernail, R.id.beautify_eyelash};
            for (int i = 0; i < 3; i++) {
                // The message carries the type so that a failure names its case.
                assertEquals("type " + c[0], c[i + 1] == 1, add.findViewById(ids[i]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void addedServicesGoForReviewAndMyServicesReloads() throws Exception {
        logIn(APPROVED, PASSWORD);
        MyServicesActivity my = open(MyServicesActivity.class);
        PullToRefreshListView mine = my.findViewById(R.id.listview);
        waitFor(() -> rows(mine) == 3);
        my.findViewById(R.id.add_btn).performClick();
        // The add button starts AddServiceActivity, which is built here from that very intent.
        Activity add = open(nextStarted());
        PullToRefreshListView list = add.findViewById(R.id.listview);
        // makeup tab first for type 65: products 4 (offline) and 12 (new)
        waitFor(() -> rows(list) == 2);
        // With nothing selected, the add button gives a toast asking for a selection.
        add.findViewById(R.id.add_service_btn).performClick();
        assertEquals("请选择要添加的服务", ShadowToast.getTextOfLatestToast());
        // Switching tabs loads that tab's own list, here one eyelash product, and switching back
        // loads the two makeup rows again.
        tap(add, R.id.beautify_eyelash);
        waitFor(() -> rows(list) == 1);
        tap(add, R.id.makeup);
        waitFor(() -> rows(list) == 2);
        ListView lv = list.getRefreshableView();
        // Clicking both rows selects them, and that selection is what the confirm dialog counts:
        // 2.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        add.findViewById(R.id.add_service_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("已选中 2 项服务，确定添加？", text(confirm, R.id.message));
        confirm.findViewById(R.id.positiveButton).performClick();
        // Product 12, new to this stylist, is stored with status 0, while product 4, which was
        // offline, goes to 1.
        waitFor(() -> mall.services(APPROVED).has("12"));
        assertEquals(0, mall.services(APPROVED).get("12").getAsInt());
        // This wait also requires a dialog other than the confirm one, so the result dialog is
        // read only once both changes are stored.
        waitFor(() -> mall.services(APPROVED).get("4").getAsInt() == 1
                && ShadowDialog.getLatestDialog() != confirm);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("产品添加成功,正在审核中...", text(done, R.id.message));
        done.findViewById(R.id.positiveButton).performClick();
        // Confirming the result dialog finishes the add screen.
        assertTrue(add.isFinishing());
        // the broadcast reloads the online list, which now holds product 4 too
        waitFor(() -> rows(mine) == 4);
    }

    @Test
    public void addServiceListsKeepTheStylistsTypeOnRefreshMoreAndTabs() {
        logIn(NO_ORDERS, PASSWORD); // type 2: nail products 5, 6, 7
        AddServiceActivity add = open(AddServiceActivity.class);
        PullToRefreshListView list = add.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 3);
        list.pullDown();
        // The pull down counts as ended when child 0 is hidden again; three rows remaining means
        // the reload kept the filter to nail products.
        waitFor(() -> list.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(3, rows(list));
        list.pullUp();
        // The same holds for pull up with child 2: no extra rows appear, so loading more also
        // keeps the type.
        waitFor(() -> list.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(3, rows(list));
        ListView lv = list.getRefreshableView();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        add.findViewById(R.id.add_service_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Adding product 5 stores status 0 for it, as with product 12 above.
        waitFor(() -> mall.services(NO_ORDERS).has("5"));
        assertEquals(0, mall.services(NO_ORDERS).get("5").getAsInt());
        // type 66: nail first, then each tab its own list (12 eyelash products, 10 a page)
        setStylistType(66);
        add = open(AddServiceActivity.class);
        PullToRefreshListView both = add.findViewById(R.id.listview);
        // Two nail rows now show, one fewer than the three listed before product 5 was added.
        waitFor(() -> rows(both) == 2);
        tap(add, R.id.beautify_eyelash);
        // The eyelash tab shows only the first page of its twelve products: 10.
        waitFor(() -> rows(both) == 10);
        tap(add, R.id.beautify_fingernail);
        waitFor(() -> rows(both) == 2);
    }

    @Test
    public void failedLoadsEndTheSpinnersAndAskTheSamePageAgain() throws Exception {
        logIn(APPROVED, PASSWORD);
        MyServicesActivity my = open(MyServicesActivity.class);
        PullToRefreshListView mine = my.findViewById(R.id.listview);
        waitFor(() -> rows(mine) == 3);
        tap(my, R.id.checking);
        waitFor(() -> rows(mine) == 10);
        // From here on, calls to getProductByStatus fail until fail(null).
        mall.fail("mall.stylist.getProductByStatus");
        tap(my, R.id.no_online);
        // The failed load still hides the progress bar and shows the failure toast.
        waitFor(() -> my.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());
        mall.fail(null);
        tap(my, R.id.checking);
        // With calls working again, the checking tab loads its first page of 10.
        waitFor(() -> rows(mine) == 10 && my.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        mall.fail("mall.stylist.getProductByStatus");
        mine.pullUp();
        // A failed pull up still ends: child 2 is hidden again and no rows are added.
        waitFor(() -> mine.getChildAt(2).getVisibility() == View.GONE);
        mall.fail(null);
        mine.pullUp();
        // The retry reaches 11 rows, so page two, which had failed, was asked for again rather
        // than a later page.
        waitFor(() -> rows(mine) == 11);
        logIn(NO_ORDERS, PASSWORD);
        setStylistType(64); // add service: 12 eyelash products, 10 a page
        AddServiceActivity add = open(AddServiceActivity.class);
        PullToRefreshListView list = add.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 10);
        mall.fail("mall.product.list");
        list.pullUp();
        // The add screen does the same with product.list: the failed pull up ends, and the retry
        // appends the last two products, 10 + 2 = 12.
        waitFor(() -> list.getChildAt(2).getVisibility() == View.GONE);
        mall.fail(null);
        list.pullUp();
        waitFor(() -> rows(list) == 12);
        // While checkProduct fails, confirming a selection ends in the failure toast with the
        // progress bar hidden.
        mall.fail("mall.stylist.checkProduct");
        ListView lv = list.getRefreshableView();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        tap(add, R.id.add_service_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> add.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("产品添加失败", ShadowToast.getTextOfLatestToast());
        mall.fail("mall.product.info");
        // The detail screen for product 1 still hides its progress bar when product.info fails.
        Activity detail = open(new Intent(my, ProductDetailActivity.class).putExtra("productId", "1"));
        waitFor(() -> detail.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    /**
     * Needs a stylist already saved by logIn, because there is no fallback when the "stylist"
     * string is missing. Only the type property changes, and commit writes synchronously so that
     * the next activity opened reads it.
     */
    private static void setStylistType(int type) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
        JsonObject stylist = JsonParser.parseString(prefs.getString("stylist", null)).getAsJsonObject();
        stylist.addProperty("type", type);
        prefs.edit().putString("stylist", stylist.toString()).commit();
    }

    private static int rows(PullToRefreshListView list) {
        // Counts adapter items rather than child views, so rows scrolled out of sight still count.
        return list.getRefreshableView().getAdapter().getCount();
    }

    /** Clicks the first row's button, checks its text and the dialog, and confirms. */
    private static void setRow(PullToRefreshListView list, String button, String message) {
        // Only the first row's button is used; the same remove_btn id carries both the offline and
        // the online label, which is why the label is checked first.
        Button b = list.getRefreshableView().getChildAt(0).findViewById(R.id.remove_btn);
        assertEquals(button, b.getText().toString());
        b.performClick();
        // The dialog may open on a later pass of the main looper, so the helper waits until it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog, R.id.message));
        dialog.findViewById(R.id.positiveButton).performClick();
        // Advancing the main looper by two seconds lets work posted after the confirmation run
        // before the caller's next wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
