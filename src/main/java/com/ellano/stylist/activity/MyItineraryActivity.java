/*
 * Shows a stylist's schedule: a month list running from the current month through two years ahead,
 * a calendar that marks days having orders, and a 24-row hourly list for the selected day. Picking
 * a month or a calendar day updates selectDate and the day's time bounds and resets
 * itineraryStatus to 1. It then fires two busy/free requests (type 2 and type 1) and an order
 * request, whose callbacks write into itineraryStatus and orderListOfSelectedDate and refresh
 * ItineraryAdapter. A month change also reloads that month's order days and installs a new
 * CalendarListenerImpl over them. In batch mode, checking the check-all box enables buttons that
 * post the whole day as type 2 or type 1; responses carrying the escaped marker string trigger
 * Utils.autoLogin and repeat the request.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.ItineraryAdapter;
import com.ellano.stylist.adapter.MonthAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.ItineraryTime;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderListResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.CustomDate;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.calendar.CalendarDate;
import com.ellano.stylist.widget.calendar.CalendarDateUtil;
import com.ellano.stylist.widget.calendar.CalendarListener;
import com.ellano.stylist.widget.calendar.CalendarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the menu, batch, rest and can-reserve buttons through
 * onClick. All network callbacks change its fields directly.
 */
public class MyItineraryActivity extends BaseActivity {

    private Context mContext;
    private ImageButton mMenuBtn;
    private ProgressBar progressBar;
    private Button mRestBtn, mAcceptReserve;
    private TextView mBatchOperate;
    private CheckBox mCheckAll;
    private LinearLayout mOperateLayout;

    private ListView mMonthListView, mItineraryListview;
    private CalendarView mCalendar;
    private ItineraryAdapter itineraryAdapter;
    private MonthAdapter monthAdapter;
    private String stylistId;
    /**
     * Bounds of the selected day, rebuilt whenever selectDate changes. The batch buttons send
     * exactly this range.
     */
    private String firstTimeOfDay, lastTimeOfDay;
    /**
     * One CalendarDate per month row, index-aligned with MonthAdapter positions.
     */
    ArrayList<CalendarDate> datesFor2Year;
    ArrayList<Order> orderListOfSelectedDate;
    /**
     * Shared by reference with the current CalendarListenerImpl. It is cleared on a month change
     * and refilled by the month-order callback.
     */
    private ArrayList<CustomDate> daysHasOrderOfMonth;

    /**
     * One entry per hour of the selected day, indexed by Calendar.HOUR_OF_DAY from 0 to 23.
     * defaultItinerary resets every entry to 1, type-2 ranges set entries to 2, and a successful
     * setTime fills all entries with the posted type. ItineraryAdapter is given this same array,
     * so it is changed in place and never replaced.
     */
    private int[] itineraryStatus = new int[24];
    /**
     * Also handed to ItineraryAdapter, so it is updated with set() rather than reassigned.
     */
    private Calendar selectDate = Calendar.getInstance();
    private boolean flag = false;  //是否在批量操作状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_itinerary_test);

        init();
    }

    private void init() {

        mContext = this;
        mMenuBtn = (ImageButton) findViewById(R.id.menu_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mCalendar = (CalendarView) findViewById(R.id.calender);
        mBatchOperate = (TextView) findViewById(R.id.batch_operate_btn);
        mCheckAll = (CheckBox) findViewById(R.id.check_all_btn);
        mOperateLayout = (LinearLayout) findViewById(R.id.operate_layout);
        mRestBtn = (Button) findViewById(R.id.rest_btn);
        mAcceptReserve = (Button) findViewById(R.id.can_reserve_btn);

        // Listeners are attached before the adapter exists. The check-all listener dereferences
        // itineraryAdapter, which showListView creates at the end of init.
        setListener();

        stylistId = Utils.getUserId(this);

        daysHasOrderOfMonth = new ArrayList<>();
        // Calendar.MONTH is 0-based, which matches the 0–11 indexes MonthItemClickListener uses
        // for the current year.
        int currMonth = Calendar.getInstance().get(Calendar.MONTH);
        String firstDate = CalendarDateUtil.getFirstDayOfMonth(currMonth);
        String lastDate = CalendarDateUtil.getLastDayOfMonth(currMonth);
        getDaysHasOrderOfMonth(firstDate, lastDate);

        // Selects today in the calendar. The listener that marks order days is only installed once
        // the month-order request succeeds.
        mCalendar.setSelectDate(new CalendarDate(), true);

        showListView();
    }

    private void setListener() {

        mMenuBtn.setOnClickListener(this);
        mRestBtn.setOnClickListener(this);
        mBatchOperate.setOnClickListener(this);
        mAcceptReserve.setOnClickListener(this);

        mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checks or clears every hour row. The rest and can-reserve buttons only act while
                // this box is checked, so the operate layout is shown only then.
                itineraryAdapter.checkAll(isChecked);

                if (isChecked) {
                    mOperateLayout.setVisibility(View.VISIBLE);
                } else {
                    mOperateLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    private void showListView() {

        mMonthListView = (ListView) findViewById(R.id.month_listview);
        mItineraryListview = (ListView) findViewById(R.id.itinerary_listview);

        datesFor2Year = CalendarDateUtil.getDatesForCurrMonthToTwoYear();
        monthAdapter = new MonthAdapter(datesFor2Year, mContext);

        mMonthListView.setAdapter(monthAdapter);
        // Position 0 is the current month, because the list starts there.
        monthAdapter.setSelected(0);
        mMonthListView.setOnItemClickListener(new MonthItemClickListener());

        orderListOfSelectedDate = new ArrayList<>();

        itineraryAdapter = new ItineraryAdapter(mContext, itineraryStatus, selectDate, orderListOfSelectedDate, this);
        mItineraryListview.setAdapter(itineraryAdapter);
        // Scrolls the hour list so that row 8 is at the top.
        mItineraryListview.setSelection(8);


        // Covers the whole selected day, from its first second to its last.
        firstTimeOfDay = CalendarDateUtil.dateToString(selectDate) + " 00:00:00";
        lastTimeOfDay = CalendarDateUtil.dateToString(selectDate) + " 23:59:59";
        // Must run before the requests so that a previous day's hours don't survive. Responses
        // only set the hours listed in their data.
        defaultItinerary();

        // Both requests are asynchronous. Each callback writes its own ranges into itineraryStatus
        // and refreshes the adapter separately.
        getTime(stylistId, firstTimeOfDay, lastTimeOfDay, 2);
        getTime(stylistId, firstTimeOfDay, lastTimeOfDay, 1);
        getOrderForSelectedDate(firstTimeOfDay, lastTimeOfDay);

    }

    public void defaultItinerary() {
        // Clears whichever list the field references now: at first the one given to the adapter,
        // later the list last assigned from an order response.
        orderListOfSelectedDate.clear();// 上一天的订单不再标记这一天
        for (int i = 0; i < itineraryStatus.length; i++) {
            itineraryStatus[i] = 1;
        }
    }

    @Override
    public void onClick(View view) {

        // Ignores the click when Utils.isFastClick() returns true.
        if (Utils.isFastClick())
            return;

        switch (view.getId()) {

            case R.id.menu_btn:
                finish();
                break;

            case R.id.batch_operate_btn:
                setBtnClick();
                break;

            case R.id.rest_btn:
                // Acts only while all hours are checked, posting the whole day with type 2. The
                // can-reserve case below posts the same range with type 1.
                if (mCheckAll.isChecked()) {
                    setTime(firstTimeOfDay, lastTimeOfDay, 2);
                }
                break;

            case R.id.can_reserve_btn:
                if (mCheckAll.isChecked()) {
                    setTime(firstTimeOfDay, lastTimeOfDay, 1);
                }
                break;

        }
    }

    private void setBtnClick() {

        // flag tracks batch mode. Toggling it shows or hides the check-all box and swaps the label
        // between the cancel and batch-operate strings.
        if (!flag) {
            mCheckAll.setVisibility(View.VISIBLE);
            mBatchOperate.setText(getString(R.string.cancel));
            flag = true;
        } else {
            mCheckAll.setVisibility(View.GONE);
            mBatchOperate.setText(getString(R.string.batch_operate));
            flag = false;
        }
        // Unchecking fires the check-all listener only if the box was checked; that listener then
        // clears every row and hides the operate layout.
        mCheckAll.setChecked(false);
        itineraryAdapter.showCheckBox(flag);
    }


    class MonthItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            monthAdapter.setSelected(position);
            monthAdapter.notifyDataSetChanged();
            // Cleared before the new month loads. The existing listener still holds this list, so
            // its marks vanish until the callback refills it.
            daysHasOrderOfMonth.clear();

            CalendarDate calendarDate = datesFor2Year.get(position);
            mCalendar.setSelectDate(calendarDate, true);
            // The current year's months map to 0–11 and next year's to 12–23. For example,
            // February next year gives 1 + 12 * 1 = 13.
            int month = calendarDate.getmMonth() + 12 * (calendarDate.getmYear() - CalendarDateUtil.getYear());// 明年的月份为12-23
            String firstDate = CalendarDateUtil.getFirstDayOfMonth(month);
            String lastDate = CalendarDateUtil.getLastDayOfMonth(month);
            getDaysHasOrderOfMonth(firstDate, lastDate);

            // Takes the day carried by the month row's CalendarDate, so the hour list shows that
            // date rather than the previously selected one.
            selectDate.set(calendarDate.getmYear(), calendarDate.getmMonth(), calendarDate.getmDay());
            firstTimeOfDay = CalendarDateUtil.dateToString(selectDate) + " 00:00:00";
            lastTimeOfDay = CalendarDateUtil.dateToString(selectDate) + " 23:59:59";

            defaultItinerary();
            mItineraryListview.setSelection(8);

            getTime(stylistId, firstTimeOfDay, lastTimeOfDay, 2);
            getTime(stylistId, firstTimeOfDay, lastTimeOfDay, 1);
            getOrderForSelectedDate(firstTimeOfDay, lastTimeOfDay);
        }
    }

    /**
     * Answers the calendar's click and marking callbacks. checkHasMsg reads daysHaveOrderList, so
     * it relies on an instance built with the list constructor.
     */
    class CalendarListenerImpl implements CalendarListener {

        private ArrayList<CustomDate> daysHaveOrderList;

        public CalendarListenerImpl() {

        }

        public CalendarListenerImpl(ArrayList<CustomDate> daysHaveOrderList) {
            this.daysHaveOrderList = daysHaveOrderList;
        }

        @Override
        public void clickDate(CalendarDate calendarDate, int monthFlag) {

            // Performs the same refresh as a month click, but doesn't reload the month's order
            // days.
            selectDate.set(calendarDate.getmYear(), calendarDate.getmMonth(), calendarDate.getmDay());
            firstTimeOfDay = CalendarDateUtil.dateToString(selectDate) + " 00:00:00";
            lastTimeOfDay = CalendarDateUtil.dateToString(selectDate) + " 23:59:59";

            defaultItinerary();
            mItineraryListview.setSelection(8);

            getTime(stylistId, firstTimeOfDay, lastTimeOfDay, 2);
            getTime(stylistId, firstTimeOfDay, lastTimeOfDay, 1);
            getOrderForSelectedDate(firstTimeOfDay, lastTimeOfDay);
        }

        @Override
        public boolean checkHasMsg(CalendarDate calendarDate) {

            boolean flag = false;
            // Scans the whole list for a match. CalendarDate months are 0-based while CustomDate
            // months were stored 1-based, hence the +1: March is getmMonth() 2 against getMonth()
            // 3.
            for (int i = 0; i < daysHaveOrderList.size(); i++) {
                CustomDate dateHasOrder = daysHaveOrderList.get(i);
                if (calendarDate.getmYear() == dateHasOrder.getYear()
                        && (calendarDate.getmMonth() + 1) == dateHasOrder.getMonth()
                        && calendarDate.getmDay() == dateHasOrder.getDay()) {
                    flag = true;
                    break;
                }
            }

            return flag;
        }
    }

    //获取该月所有有订单的日期
    private void getDaysHasOrderOfMonth(final String startTime, final String endTime) {

        String url = Urls.URL_ORDER_GET_MONTH;

        RequestParams params = new RequestParams();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        // getOrderForSelectedDate sends the same status filter.
        params.put("status", "202,300,301,1000,1200");

        AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable erro) {

            }

            @Override
            public void onSuccess(int statuCode, Header[] header, byte[] bytes) {

                try {
                    String json = new String(bytes, "UTF-8");
                    System.out.println("化妆师一个月有订单的日期 =====" + json);
                    // When the body contains this escaped marker, autoLogin runs and the same
                    // range is requested again.
                    if (json.contains("\\u672a\\u767b\\u5f55")) {
                        Utils.autoLogin(MyItineraryActivity.this);
                        getDaysHasOrderOfMonth(startTime, endTime);
                    } else {
                        // An empty response array skips parsing, but the listener below is still
                        // installed, so the calendar redraws with no marks.
                        if (json.contains("\"response\":[]")) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject response = jsonObject.getJSONObject("response");
                            // The keys of the response object are the date strings, and their
                            // values aren't read. Each key becomes a CustomDate with a 1-based
                            // month.
                            Iterator iterator = response.keys();
                            while (iterator.hasNext()) {
                                String dateStr = iterator.next().toString();
                                Calendar calendar = CalendarDateUtil.getSimpleDateFromString(dateStr);

                                CustomDate customDate = new CustomDate();
                                customDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                                customDate.setMonth(calendar.get(Calendar.MONTH) + 1);
                                customDate.setYear(calendar.get(Calendar.YEAR));
                                customDate.isMsg = true;
                                daysHasOrderOfMonth.add(customDate);
                            }
                        }

                        // Each time, a new listener over the same shared list replaces the old
                        // one. setDataChange and notifyDataSetChanged then redraw the marks.
                        mCalendar.setListenter(new CalendarListenerImpl(daysHasOrderOfMonth));
                        mCalendar.setDataChange();
                        mCalendar.getAdapter().notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取闲忙时间
    private void getTime(String stylistId, final String startTime, final String endTime, final int type) {

        String url = Urls.URL_GET_VALID_TIME;

        RequestParams params = new RequestParams();
        params.put("stylist_id", stylistId);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        // The rest button posts type 2 and the can-reserve button posts type 1. Callers request
        // type 2 first, then type 1.
        params.put("type", type);
        // Limits the results to 24, one per hour.
        params.put("page_size", 24);

        AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable erro) {

            }

            @Override
            public void onSuccess(int statuCode, Header[] header, byte[] bytes) {

                try {
                    String json = new String(bytes, "UTF-8");
                    System.out.println("化妆师闲忙时间==========" + json);
                    if (json.contains("\"error_response\":false")) {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject response = jsonObject.getJSONObject("response");
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() != 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject time = dataArray.getJSONObject(i);
                                    String startTime = time.getString("start_time");
                                    String endTime = time.getString("end_time");

                                    Calendar startTimeCalendar = CalendarDateUtil.getDateFromString(startTime);
                                    Calendar endTimeCalendar = CalendarDateUtil.getDateFromString(endTime);
                                    // Only the hour fields are used and minutes are dropped, so
                                    // 09:30–12:15 covers hours 9 through 12.
                                    int startHour = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
                                    int endHour = endTimeCalendar.get(Calendar.HOUR_OF_DAY);

                                    if (type == 2) {
                                        // Inclusive at both ends: a 09:00–12:00 range marks
                                        // indexes 9, 10, 11 and 12 as 2.
                                        for (int j = startHour; j <= endHour; j++) {
                                            itineraryStatus[j] = 2;
                                        }
                                    } else {
                                        if (i < (dataArray.length() - 1)) {
                                            for (int j = startHour; j <= endHour; j++) {
                                                itineraryStatus[j] = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Refreshes even when the data was empty, so the reset from
                        // defaultItinerary is shown.
                        itineraryAdapter.notifyDataSetChanged(selectDate, itineraryStatus);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // The error text is extracted from the body and shown.
                        ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取所选日期的订单
    private void getOrderForSelectedDate(final String startTime, final String endTime) {

        String url = Urls.URL_GET_ORDER_LIST;

        RequestParams params = new RequestParams();
        params.put("status", "202,300,301,1000,1200");
        params.put("is_seller", 1);
        params.put("start_time", startTime);
        params.put("end_time", endTime);

        AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable erro) {

            }

            @Override
            public void onSuccess(int statuCode, Header[] header, byte[] bytes) {

                try {
                    String json = new String(bytes, "UTF-8");
                    System.out.println("选中日期的订单" + json);
                    if (json.contains("\"error_response\":false")) {
                        Gson gson = new Gson();
                        OrderListResult orderListResult = gson.fromJson(json, OrderListResult.class);
                        // Replaces the field with the parsed list instead of filling the existing
                        // one, so the adapter receives the new reference.
                        orderListOfSelectedDate = orderListResult.response;
                        itineraryAdapter.notifyDataSetChanged(orderListOfSelectedDate);
                    } else if (json.contains("\\u672a\\u767b\\u5f55")) {
                        Utils.autoLogin(MyItineraryActivity.this);
                        getOrderForSelectedDate(startTime, endTime);
                    } else {
                        ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //设置闲忙时间
    private void setTime(final String startTime, final String endTime, final int type) {

        String url = Urls.URL_SET_TIME;

        // The body is JSON holding a one-element "time" array with the start/end pair and the
        // numeric type, posted as application/json.
        Map<String, Object> params = new HashMap<>();
        ItineraryTime time = new ItineraryTime();
        time.setStart_time(startTime);
        time.setEnd_time(endTime);
        ArrayList<ItineraryTime> timeArray = new ArrayList<>();
        timeArray.add(time);
        params.put("time", timeArray);
        params.put("type", type);

        String paramsJson = new Gson().toJson(params);

        HttpEntity entity = null;
        try {
            entity = new StringEntity(paramsJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Request params are null, so everything travels in the JSON entity.
        AsyncHttpClientUtils.post(mContext, url, null, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable erro) {

            }

            @Override
            public void onSuccess(int statuCode, Header[] header, byte[] bytes) {

                try {
                    String json = new String(bytes, "UTF-8");
                    if (json.contains("\"error_response\":false")) {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject response = jsonObject.getJSONObject("response");
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            // The whole day was posted, so every hour takes the new type locally
                            // without refetching.
                            for (int i = 0; i < 24; i++) {
                                itineraryStatus[i] = type;
                            }
                            itineraryAdapter.notifyDataSetChanged(selectDate, itineraryStatus);
                            Toast.makeText(mContext, "设置成功！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (json.contains("\\u672a\\u767b\\u5f55")) {
                        Utils.autoLogin(MyItineraryActivity.this);
                        // Retries with the same arguments after autoLogin.
                        setTime(startTime, endTime, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
