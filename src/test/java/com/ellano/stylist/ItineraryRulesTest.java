/*
 * Checks, without the server, the rules the itinerary screen rests on. For CalendarView these are
 * the Sunday-first month grid, with previous and next months' days flagged -1 and 1 and months
 * counted from 0, the selection, the day reported on a click, and a long press counted once. For
 * ItineraryAdapter it is how binding an order's hour marks the neighbouring hours busy in the
 * shared status array, including across midnight.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellano.stylist.adapter.ItineraryAdapter;
import com.ellano.stylist.bean.Contact;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.utils.CustomDate;
import com.ellano.stylist.widget.calendar.CalendarDate;
import com.ellano.stylist.widget.calendar.CalendarListener;
import com.ellano.stylist.widget.calendar.CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Rules the itinerary rests on: CalendarView's grid and ItineraryAdapter's busy hours round an order. */
public class ItineraryRulesTest extends AppTest {

    @Test
    public void calendarGridStartsOnSundayAndItsNeighbourDaysWrapTheYear() {
        // cells is fetched once, yet its size changes with each setSelectDate, so the view refills
        // this same list object.
        CalendarView cv = new CalendarView(RuntimeEnvironment.getApplication());
        List<CustomDate> cells = cv.getSelectMonthDataList();
        // Month 0 is January. The Friday start gives a Sunday-first offset of 5, so cells 0 to 4
        // are 27 to 31 December 2015 (month 11, flag -1).
        cv.setSelectDate(new CalendarDate(2016, 0, 15), true); // 1 January 2016 is a Friday
        // 5 leading days + 31 days = 36 cells, more than 35, so the grid needs six rows of seven.
        assertEquals(42, cells.size()); // six rows
        assertEquals("2015-11-27 -1", cell(cells, 0));
        assertEquals("2016-0-1 0", cell(cells, 5));
        // Cell 36 is the first cell after January's 31 days, that is 1 February (month 1, flag 1).
        assertEquals("2016-1-1 1", cell(cells, 36));
        // Day 15 sits at 5 + 15 - 1 = 19.
        assertEquals("[19]", selected(cells));

        // A Tuesday start gives an offset of 2, and 2 + 31 = 33 fits in five rows.
        cv.setSelectDate(new CalendarDate(2015, 11, 1), true); // December 2015 begins on a Tuesday
        assertEquals(35, cells.size());
        // Cells 33 and 34 are 1 and 2 January 2016, so the year wraps forward in the trailing days
        // too.
        assertEquals("2016-0-2 1", cell(cells, 34));
        String[] clicked = new String[1];
        cv.setListenter(new CalendarListener() {
            public void clickDate(CalendarDate d, int month) {
                clicked[0] = d.getmYear() + "-" + d.getmMonth() + "-" + d.getmDay() + " " + month;
            }

            public boolean checkHasMsg(CalendarDate d) {
                return false;
            }
        });
        // clickDate receives the next month's date with month flag 1. The grid still shows
        // December, as cell 2 proves, while the selection moves to cell 34.
        cv.performItemClick(null, 34, 34); // a next month's day: reported, the grid stays
        assertEquals("2016-0-2 1", clicked[0]);
        assertEquals("2015-11-1 0", cell(cells, 2));
        assertEquals("[34]", selected(cells));
    }

    @Test
    public void aLongPressOnADayPicksItOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CalendarView cv = new CalendarView(activity);
        // Set as the content view so the grid is measured and laid out, and cells have real
        // positions.
        activity.setContentView(cv);
        int[] clicks = {0};
        cv.setListenter(new CalendarListener() {
            public void clickDate(CalendarDate d, int month) {
                clicks[0]++;
            }

            public boolean checkHasMsg(CalendarDate d) {
                return false;
            }
        });
        // The idle lets layout finish, so getChildAt and the cell bounds are valid.
        shadowOf(Looper.getMainLooper()).idle();
        View day = cv.getChildAt(10);
        long t = SystemClock.uptimeMillis();
        // The press lands 5 px inside the cell. The one-second idle before ACTION_UP turns it into
        // a long press.
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, day.getLeft() + 5, day.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, day.getLeft() + 5, day.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 2 would mean both the long press and the release reported the day.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void ordersRoundMidnightSetTheHoursAroundThemBusyAcrossMidnight() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One entry per hour, all starting at 1. Binding a row whose hour has an order writes 2
        // into its neighbours.
        int[] status = new int[24];
        Arrays.fill(status, 1);
        // Both send times fall on the same date, at 00:30 and 22:00.
        ArrayList<Order> orders = new ArrayList<>(Arrays.asList(order("00:30"), order("22:00")));
        ItineraryAdapter adapter = new ItineraryAdapter(activity, status, Calendar.getInstance(), orders, activity);
        ListView list = new ListView(activity);
        // Only the rows for hours 0 and 22 are bound, and binding is what writes the busy marks.
        View row = adapter.getView(0, null, list);
        adapter.getView(22, null, list);
        // time_tv shows the HH:mm part of the order's send_time.
        assertEquals("00:30", ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
        // busy round 0: 23, 1, 2; round 22: 21, 23, 0
        assertEquals("[2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 2]", Arrays.toString(status));
        orders.clear(); // the order row's view bound again to an hour of a day without orders
        // The row that showed an order is recycled for hour 5. With no orders left, the bind must
        // show the set button again rather than keep the order layout.
        adapter.getView(5, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.set_itinerary_btn).getVisibility());
    }

    private static Order order(String time) {
        Order o = new Order();
        o.contact = new Contact();
        // The adapter reads the hour from contact.send_time, in "yyyy-MM-dd HH:mm:ss" form.
        o.contact.send_time = "2016-05-01 " + time + ":00";
        return o;
    }

    private static String cell(List<CustomDate> cells, int i) {
        CustomDate c = cells.get(i);
        // Formatted as year-month-day followed by monthFlag, with the month counted from 0.
        return c.getYear() + "-" + c.getMonth() + "-" + c.getDay() + " " + c.monthFlag;
    }

    private static String selected(List<CustomDate> cells) {
        // Lists the indices of selected cells, for example "[19]".
        return IntStream.range(0, cells.size()).filter(i -> cells.get(i).isSelect).boxed().collect(Collectors.toList()).toString();
    }
}
