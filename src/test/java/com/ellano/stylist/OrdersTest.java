/*
 * Exercises the order list and its paging, the test order screen, order detail accept and reject,
 * and product detail. Each test logs in, opens a screen and waits on its asynchronous load. It
 * then compares rows and text views with what mall returns for the same order or product, so the
 * expected values follow the seed data. rows counts only the data rows of a list.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellano.stylist.activity.MyServicesActivity;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.activity.OrderManagermentActivity;
import com.ellano.stylist.activity.ProductDetailActivity;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.test.OrderManagermentActivity_Test;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.LoadListView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Orders, order detail and product detail through the stand-in. */
public class OrdersTest extends AppTest {

    private static int rows(ListView lv) {
        // Footer views are subtracted so the loading footer does not count as an order. A list
        // with no adapter yet counts 0, so waitFor can poll before the first load ends.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void ordersShowTenAndTenMoreAtTheEnd() {
        logIn(APPROVED, PASSWORD);
        OrderManagermentActivity orders = open(OrderManagermentActivity.class);
        LoadListView lv = orders.findViewById(R.id.listview);
        waitFor(() -> rows(lv) == 10);
        // Selecting the last of the 10 rows and then firing SCROLL_STATE_IDLE imitates reaching
        // the bottom, which makes LoadListView show load_layout and fetch the next page.
        lv.setSelection(9);
        // Runs pending layout so the selection is applied before the scroll event is handled.
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.load_layout).getVisibility());
        // Two seconds of simulated time let the next page arrive. 17 rows means 7 were added to
        // the first 10, and load_layout hides again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(17, rows(lv));
        assertEquals(View.GONE, orders.findViewById(R.id.load_layout).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.no_orders_message).getVisibility());
    }

    @Test
    public void stylistWithoutOrdersSeesTheMessage() {
        logIn(NO_ORDERS, PASSWORD);
        Activity orders = open(OrderManagermentActivity.class);
        waitFor(() -> orders.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        // For a stylist with no orders, no_orders_message shows once loading ends.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.no_orders_message).getVisibility());
    }

    @Test
    public void testScreenListsTheOrdersOfItsStatuses() throws Exception {
        logIn(APPROVED, PASSWORD);
        Activity test = open(OrderManagermentActivity_Test.class);
        ListView lv = test.findViewById(R.id.listview);
        waitFor(() -> rows(lv) > 0);
        assertEquals(14, rows(lv)); // all but the 3 in 11000, which its list leaves out
        assertEquals("获取订单列表成功！", ShadowToast.getTextOfLatestToast());
        // a row opens its own order's detail
        JsonObject o = mall.order(((Order) lv.getAdapter().getItem(3)).id);
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        Activity detail = open(nextStarted());
        waitFor(() -> detail.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(o.get("sn").getAsString(), text(detail, R.id.order_number));
        // The expected status text is mapped through Utils.orderStatus from the order's raw status
        // code.
        assertEquals(Utils.orderStatus(o.get("order_status").getAsString()), text(detail, R.id.order_status));
        String price = o.getAsJsonArray("products").get(0).getAsJsonObject().get("product_price").getAsString();
        // The money field shows the first product's price with the ￥ prefix.
        assertEquals("￥" + price, text(detail, R.id.order_money));
    }

    @Test
    public void acceptingFromTheListShowsTheOrderAndReloadsTheList() throws Exception {
        logIn(APPROVED, PASSWORD);
        OrderManagermentActivity orders = open(OrderManagermentActivity.class);
        LoadListView lv = orders.findViewById(R.id.listview);
        waitFor(() -> rows(lv) == 10);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent intent = nextStarted();
        // The first row is order 5001, passed to the detail as the orderId string extra.
        assertEquals("5001", intent.getStringExtra("orderId"));
        Activity detail = open(intent);
        waitFor(() -> detail.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        JsonObject o = mall.order("5001");
        JsonObject c = o.getAsJsonObject("contact");
        JsonObject p = o.getAsJsonArray("products").get(0).getAsJsonObject();
        // ids and shown are parallel arrays: the i-th text view must show the i-th value. Money
        // fields carry the ￥ prefix, and order_status shows 5001's status text before it is
        // accepted.
        int[] ids = {R.id.order_status, R.id.order_money, R.id.order_reserve_name, R.id.order_reserve_phone,
                R.id.order_time, R.id.order_reserve_time, R.id.order_addr, R.id.pro_name, R.id.pro_price,
                R.id.order_coupon_price, R.id.order_real_paid, R.id.order_number};
        String[] shown = {"预约完成", "￥" + p.get("product_price").getAsString(), c.get("consignee").getAsString(),
                c.get("mobile").getAsString(), o.get("created_at").getAsString(), c.get("send_time").getAsString(),
                c.get("address").getAsString(), p.get("product_name").getAsString(),
                "￥" + p.get("product_price").getAsString(), "￥" + o.get("coupon_paid").getAsString(),
                "￥" + o.get("three_paid").getAsString(), o.get("sn").getAsString()};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], text(detail, ids[i]));

        // Accepting must update both status labels and set the order's status to 300 in mall.
        tap(detail, R.id.order_accept);
        waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("正在服务", text(detail, R.id.order_status));
        assertEquals("正在服务", text(detail, R.id.order_status_btn));
        assertEquals("300", mall.order("5001").get("order_status").getAsString());
        // the broadcast reloads the list, which shows the new state
        waitFor(() -> "前往服务".equals(((TextView) lv.getChildAt(0).findViewById(R.id.order_status)).getText()));

        // The product row opens ProductDetailActivity with the product's id as a string extra.
        tap(detail, R.id.product_info_layout);
        Intent product = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(p.get("product_id").getAsString(), product.getStringExtra("productId"));
    }

    @Test
    public void rejectingAfterTheDialogCancelsAndAnotherStateGetsTheStandInsMessage() throws Exception {
        logIn(APPROVED, PASSWORD);
        // Order 5005 is opened directly by id. The reject button becomes visible only once the
        // order has loaded, so the test waits on it.
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "5005"));
        waitFor(() -> detail.findViewById(R.id.order_reject).getVisibility() == View.VISIBLE);
        tap(detail, R.id.order_reject);
        // The reject takes effect only after the dialog's positive button is pressed, and it sets
        // the status to 11000.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11000", mall.order("5005").get("order_status").getAsString());

        // the buttons stay: acting again on the cancelled order gets the stand-in's refusal
        tap(detail, R.id.order_accept);
        // The refusal for accept arrives as a toast, while the refusal for reject appears as the
        // message of a new dialog.
        waitFor(() -> "订单当前状态不可操作".equals(ShadowToast.getTextOfLatestToast()));
        tap(detail, R.id.order_reject);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> "订单当前状态不可操作".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
    }

    @Test
    public void productFromMyServicesShowsItsDetailAndThePagerAdvances() throws Exception {
        logIn(APPROVED, PASSWORD);
        MyServicesActivity services = open(MyServicesActivity.class);
        // PullToRefreshListView wraps the real ListView, so counts and clicks go through
        // getRefreshableView.
        ListView lv = ((PullToRefreshListView) services.findViewById(R.id.listview)).getRefreshableView();
        // Waits for laid-out children too, because the click passes getChildAt(0).
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent intent = nextStarted();
        ProductDetailActivity detail = (ProductDetailActivity) open(intent);
        // The product id travels as a string extra, while mall.product takes it as an int.
        JsonObject p = mall.product(Integer.parseInt(intent.getStringExtra("productId")));
        waitFor(() -> detail.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(p.get("name").getAsString(), text(detail, R.id.product_name));
        assertEquals("时常：约 " + p.get("duration").getAsString() + " 分钟", text(detail, R.id.product_duration));
        assertEquals(p.get("summary").getAsString(), text(detail, R.id.product_summary));
        assertEquals("￥" + p.get("price").getAsString(), text(detail, R.id.product_price));
        LinearLayout dots = detail.findViewById(R.id.viewpager_dots);
        // One dot exists for each comma-separated entry in the product's images.
        assertEquals(p.get("images").getAsString().split(",").length, dots.getChildCount());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertTrue(dots.getChildAt(0).isSelected());
        // After 6 s of simulated time with no touch, the pager has moved to item 1 and the
        // selection has moved to the second dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
    }
}
