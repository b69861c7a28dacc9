/*
 * Tests the home screen after an approved stylist logs in. The month and today order counts and
 * the recent-orders list fill from MallServer replies; a row opens OrderDetailActivity with that
 * order's id; and each home entry starts its own screen. A second test binds OrdersHistoryAdapter
 * directly, with no server, for an order that has no products.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellano.stylist.activity.AppSettingsActivity;
import com.ellano.stylist.activity.MyItineraryActivity;
import com.ellano.stylist.activity.MyServicesActivity;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.activity.OrderManagermentActivity;
import com.ellano.stylist.activity.PersonalInfoActivity;
import com.ellano.stylist.activity.SettleManagermentActivity;
import com.ellano.stylist.adapter.OrdersHistoryAdapter;
import com.ellano.stylist.bean.Contact;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.notification.NotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;


/** Home (MainActivity + HomeFragment) through the stand-in. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheStandInsOrdersAndOpensEachScreen() throws Exception {
        // logIn returns the intent for the screen the login goes to, and open builds that screen.
        Activity main = open(logIn(APPROVED, PASSWORD));
        ListView recent = main.findViewById(R.id.listview);
        // The list and the two counters arrive in separate replies, so all three are awaited
        // together. The numbers are the counts the seed data gives this stylist.
        waitFor(() -> recent.getAdapter() != null && text(main, R.id.current_month_orders_tv).equals("13")
                && text(main, R.id.today_orders_tv).equals("4"));
        // the 10 latest of the 17, each row as the stand-in holds the order
        assertEquals(10, recent.getAdapter().getCount());
        // The row's product text is compared with the server's stored order of the same id, so the
        // row must show the first product's name.
        Order first = (Order) recent.getAdapter().getItem(0);
        assertEquals(mall.order(first.id).getAsJsonArray("products").get(0).getAsJsonObject()
                .get("product_name").getAsString(),
                ((TextView) recent.getChildAt(0).findViewById(R.id.service_product)).getText().toString());
        // Child 0 is list position 0, because the list has not been scrolled.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order id travels as the string extra "orderId".
        assertEquals(first.id, detail.getStringExtra("orderId"));

        // entries and screens are parallel arrays, so entries[i] must start screens[i]. Adding an
        // entry means adding to both.
        int[] entries = {R.id.more, R.id.current_month_orders_layout, R.id.today_orders_layout, R.id.my_itinerary,
                R.id.order_managerment, R.id.my_services, R.id.settle_managerment, R.id.notification,
                R.id.personal_info, R.id.app_settings};
        Class<?>[] screens = {OrderManagermentActivity.class, OrderManagermentActivity.class,
                OrderManagermentActivity.class, MyItineraryActivity.class, OrderManagermentActivity.class,
                MyServicesActivity.class, SettleManagermentActivity.class, NotificationActivity.class,
                PersonalInfoActivity.class, AppSettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // tap spaces these back-to-back clicks a second apart, so none is dropped as fast.
            tap(main, entries[i]);
            // nextStarted removes each intent, so every pass sees only the screen its own tap
            // started.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aRecentOrderWithoutProductsShowsItsRow() {
        // A bare Activity is enough for the adapter to inflate rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the date and the contact address are set; the products field is left unset.
        Order o = new Order();
        o.created_at = "2016-05-01 10:00:00";
        o.contact = new Contact();
        o.contact.address = "海淀区中关村大街1号";
        // A null convertView makes the adapter inflate a new row. The test fails if binding throws
        // or the address is not shown.
        View row = new OrdersHistoryAdapter(activity, new ArrayList<>(Arrays.asList(o))).getView(0, null, new ListView(activity));
        assertEquals(o.contact.address, ((TextView) row.findViewById(R.id.service_address)).getText().toString());
    }
}
