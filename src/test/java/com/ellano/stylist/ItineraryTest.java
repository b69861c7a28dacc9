/*
 * Drives MyItineraryActivity against MallServer as the approved stylist. It covers the 24-month
 * list, the calendar's marked days, the 24 hourly rows with orders and statuses, batch setting a
 * whole day, and the per-hour button a swipe reveals. open() logs in, builds the screen and waits
 * for this month's order days to be marked. settle moves Robolectric's clock in 100 ms steps, so
 * frames are laid out and taps are not fast. What the app sent is checked by counting the server's
 * stored hour entries with hours(), and what it shows is read from rows through shown().
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellano.stylist.activity.MyItineraryActivity;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.widget.calendar.CalendarDate;
import com.ellano.stylist.widget.calendar.CalendarView;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

/** The itinerary through the stand-in. */
public class ItineraryTest extends AppTest {

    /**
     * a, rows and cv are set by open() at the start of each test.
     */
    private MyItineraryActivity a;
    private ListView rows;
    private CalendarView cv;

    @Test
    public void showsMonthsMarkedDaysAndTodaysHours() throws Exception {
        open();
        ListView months = a.findViewById(R.id.month_listview);
        Calendar now = Calendar.getInstance();
        // Twenty-four months are listed, starting with the current one.
        CalendarDate last = (CalendarDate) months.getAdapter().getItem(23);
        assertEquals(24, months.getCount());
        // Compared as year * 12 + month, so a list that crosses a year still matches. For example,
        // month 10 of year Y gives Y * 12 + 33, which is month 9 of year Y + 2.
        assertEquals(now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 23, last.getmYear() * 12 + last.getmMonth());
        // The first month row is activated when the screen opens.
        assertTrue(months.getChildAt(0).isActivated());
        // Sunday first: day 1 sits under its weekday, the neighbouring months' days are hidden
        int first = firstCell(cv.getSelectDate()), days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cv.getChildCount(); i++)
            assertEquals(i >= first && i < first + days, cell(i, R.id.day_tv).getVisibility() == View.VISIBLE);
        assertEquals("01", ((TextView) cell(first, R.id.day_tv)).getText().toString());
        // Today's cell is both selected and marked reserved, so the seed data must hold an order
        // today.
        int today = first + now.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(View.VISIBLE, cell(today, R.id.day_selected_bg).getVisibility());
        assertEquals(View.VISIBLE, cell(today, R.id.day_reserved_bg).getVisibility());

        // at9 and at10 are the contacts of orders 5003 and 5001, which the assertions below expect
        // in the 9 and 10 o'clock rows.
        JsonObject at9 = contact("5003"), at10 = contact("5001");
        // Scrolls hour 8 to the top, so rows 8 to 10 are on screen; shown returns null for hours
        // off screen.
        rows.setSelection(8);
        settle(() -> at10.get("consignee").getAsString().equals(shown(10, R.id.user_name)));
        assertEquals(at10.get("address").getAsString(), shown(10, R.id.service_address));
        assertEquals(at9.get("consignee").getAsString(), shown(9, R.id.user_name));
        assertEquals("休息不接单", shown(8, R.id.itinerary_status)); // free on the stand-in, but just before an order
        // The detail button in the 10 o'clock row starts the detail screen with that row's order.
        tap(row(10).findViewById(R.id.order_detail_btn));
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("orderId"));
        // Hours 19 and 22 are checked after scrolling them onto the screen.
        rows.setSelection(19);
        settle(() -> "可预约".equals(shown(19, R.id.itinerary_status)));
        assertEquals("休息不接单", shown(22, R.id.itinerary_status)); // rest from mall.stylist.gettime
    }

    @Test
    public void pickedDayOrMonthReloadsAndBatchSetsThatWholeDay() throws Exception {
        open();
        JsonObject c = contact("5008"); // an order on another day of this month
        // The first ten characters of send_time are the yyyy-MM-dd date.
        String day = c.get("send_time").getAsString().substring(0, 10);
        // Cell index = weekday offset + day - 1; for example, an offset of 3 and day 12 give cell
        // 14.
        int pos = firstCell(cv.getSelectDate()) + Integer.parseInt(day.substring(8)) - 1;
        cv.performItemClick(cv.getChildAt(pos), pos, pos);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom()); // a phone's frame comes first
        settle(() -> c.get("consignee").getAsString().equals(shown(10, R.id.user_name)));
        assertEquals(null, shown(9, R.id.user_name)); // today's 9 o'clock order is gone
        assertEquals("可预约", shown(8, R.id.itinerary_status)); // nor are the hours round it busy
        // The batch button switches the screen into batch mode and changes its own label.
        tap(a.findViewById(R.id.batch_operate_btn));
        assertEquals("取消", text(a, R.id.batch_operate_btn));
        tap(a.findViewById(R.id.check_all_btn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.operate_layout).getVisibility());
        tap(a.findViewById(R.id.rest_btn));
        // 24 hours of type 2 for the day means the rest action stored the whole picked day, not
        // just the visible rows.
        settle(() -> hours(day, 2) == 24 && "休息不接单".equals(shown(8, R.id.itinerary_status)));

        ListView months = a.findViewById(R.id.month_listview);
        // Row 1 is the next month.
        months.performItemClick(months.getChildAt(1), 1, 1);
        String next = contact("5017").get("send_time").getAsString(); // an order next month
        CalendarDate picked = cv.getSelectDate();
        // send_time's month runs from 1, getmMonth's from 0, hence the + 1.
        assertEquals(Integer.parseInt(next.substring(5, 7)), picked.getmMonth() + 1);
        int marked = firstCell(picked) + Integer.parseInt(next.substring(8, 10)) - 1;
        settle(() -> cell(marked, R.id.day_reserved_bg).getVisibility() == View.VISIBLE);
        assertTrue(months.getChildAt(1).isActivated());
        assertFalse(months.getChildAt(0).isActivated());
        tap(a.findViewById(R.id.can_reserve_btn));
        // The key prefix is built as yyyy-MM-dd for the picked day; every hour of it must now be
        // type 1.
        settle(() -> hours(String.format("%d-%02d-%02d", picked.getmYear(), picked.getmMonth() + 1, picked.getmDay()), 1) == 24);
        // Leaving batch mode restores the label and hides both the check-all button and the
        // operate bar.
        tap(a.findViewById(R.id.batch_operate_btn));
        assertEquals("批量操作", text(a, R.id.batch_operate_btn));
        assertEquals(View.GONE, a.findViewById(R.id.check_all_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.operate_layout).getVisibility());
    }

    @Test
    public void swipeOpensARowsButtonThatTogglesTheHourAndTheNextTouchClosesIt() throws Exception {
        open();
        rows.setSelection(0);
        settle(() -> "可预约".equals(shown(0, R.id.itinerary_status)));
        View row = row(0), button = row.findViewById(R.id.set_itinerary_btn);
        // Swiping from 300 to 100 must open the row exactly by the button's width.
        swipe(row, 300);
        assertEquals(button.getWidth(), row.getScrollX());
        // %tF formats the date as yyyy-MM-dd, the prefix of the server's keys.
        String today = String.format("%tF", Calendar.getInstance());
        tap(button);
        // The prefix today + " 00" matches only hour 0's key, so the button stored type 2 for that
        // hour alone.
        settle(() -> hours(today + " 00", 2) == 1 && "休息不接单".equals(shown(0, R.id.itinerary_status)));
        assertEquals(0, hours(today + " 01", 2)); // that one hour only
        tap(button);
        settle(() -> hours(today + " 00", 1) == 1 && "可预约".equals(shown(0, R.id.itinerary_status)));

        swipe(row, 300);
        assertEquals(button.getWidth(), row.getScrollX());
        // A touch on row 1, moving from 100 to 200 and back to 100, must close row 0.
        swipe(row(1), 100); // a touch on another row closes it
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void aSetReplyChangesTheHourAskedThoughItsRowWasBoundAgain() throws Exception {
        open();
        rows.setSelection(0);
        settle(() -> "可预约".equals(shown(0, R.id.itinerary_status)));
        View row = row(0);
        // The button is clicked without a swipe; the reply then arrives after the row has been
        // rebound.
        tap(row.findViewById(R.id.set_itinerary_btn));
        rows.getAdapter().getView(2, row, rows); // scrolled before the reply: the row shows 2 o'clock
        settle(() -> "休息不接单".equals(shown(0, R.id.itinerary_status)));
        // The reply changed hour 0, the hour asked about, and not hour 2, which the rebound row
        // now shows.
        assertEquals("可预约", shown(2, R.id.itinerary_status));
    }

    private void open() throws Exception {
        logIn(APPROVED, PASSWORD);
        a = AppTest.open(MyItineraryActivity.class);
        rows = a.findViewById(R.id.itinerary_listview);
        cv = a.findViewById(R.id.calender);
        // get_month: the approved stylist has orders on 9 days this month (the cancelled one's day is left out)
        settle(() -> { int n = 0;
            for (int i = 0; i < cv.getChildCount(); i++)
                n += cell(i, R.id.day_reserved_bg).getVisibility() == View.VISIBLE ? 1 : 0;
            return n == 9; });
    }

    /** Idles with the clock moving, so frames are laid out and clicks are not "fast". */
    private static void settle(BooleanSupplier condition) {
        // Each poll adds 100 ms of clock before checking, inside waitFor's ten-second wall-clock
        // limit.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return condition.getAsBoolean(); });
    }

    /** Sunday first: the cell of day 1 is its weekday. */
    private static int firstCell(CalendarDate month) {
        // DAY_OF_WEEK runs from SUNDAY = 1, so the result ranges from 0 for Sunday to 6 for
        // Saturday. Both calendars count months from 0.
        return new GregorianCalendar(month.getmYear(), month.getmMonth(), 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static JsonObject contact(String order) {
        return mall.order(order).getAsJsonObject("contact");
    }

    /**
     * mall.times maps string keys that begin with the date and hour to a type. The prefix selects
     * a whole day or a single hour, and only entries of the given type are counted.
     */
    private static long hours(String day, int type) {
        JsonObject t = mall.times(APPROVED);
        return t.keySet().stream().filter(k -> k.startsWith(day) && t.get(k).getAsInt() == type).count();
    }

    private View cell(int i, int id) {
        return cv.getChildAt(i).findViewById(id);
    }

    private View row(int hour) {
        int i = hour - rows.getFirstVisiblePosition();
        // Converts an hour to a child index by way of the first visible position, returning null
        // when the hour is off screen.
        return i >= 0 && i < rows.getChildCount() ? rows.getChildAt(i) : null;
    }

    /** The row's text if the row is on screen and the view shown, else null. */
    private String shown(int hour, int id) {
        View r = row(hour);
        TextView t = r == null ? null : r.findViewById(id);
        return t == null || t.getVisibility() != View.VISIBLE ? null : t.getText().toString();
    }

    /** A press at x moved to 100 (a swipe left when x is 300), then the rows' page scroll run out as drawn. */
    private void swipe(View row, float x) {
        long t = SystemClock.uptimeMillis();
        // All three events carry the same time t, so no time passes during the gesture. x moves
        // from the start through 200 to 100, 10 px below the row's top.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 100}})
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], row.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing into a throwaway 360 by 600 bitmap is what applies the finished scroll to the
        // row's scrollX, which the tests read next.
        rows.draw(new Canvas(Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888)));
    }
}
