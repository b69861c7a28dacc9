/*
 * Collects a stylist's detailed profile on one form and posts it to the server, either as a new
 * profile or, when a Stylist extra is passed in, by first filling the form from it. On creation it
 * resets the shared IntentData holder, fills the fields, and asynchronously downloads the
 * province, city and area tree that feeds a three-wheel address picker in a popup. Sub-screens for
 * stylist type, ID card, works and introduction are opened for a result, and their returns update
 * both the fields and the values kept for submission. Submit runs a chain of field checks and only
 * then posts everything, recording success in SharedPreferences.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Area;
import com.ellano.stylist.bean.City;
import com.ellano.stylist.bean.Province;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.bean.Work;
import com.ellano.stylist.bean.policy.IntentData;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Constant;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.wheel.OnWheelChangedListener;
import com.ellano.stylist.widget.wheel.WheelView;
import com.ellano.stylist.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 */
public class WriteDetailInfoActivity extends BaseActivity implements
        OnWheelChangedListener {

    private Context mContext;
    private EditText mRealName;
    private EditText mNick;
    private TextView mStylistType;
    private TextView mAddress;
    private EditText mWorkYears;
    private TextView mIdCard;
    private EditText mEmail;
    private RadioGroup mSexRadioGroup;
    private RadioButton mManBtn;
    private RadioButton mWomanBtn;
    private TextView mUploadWorks;
    private TextView mIntroduction;
    private Button mSubmitBtn;
    private TextView mBackBtn;
    private LinearLayout layout_all;
    private EditText mDetailAddress;

    private PopupWindow popupWindow;
    /**
     * Sex code sent to the server: 1 for "男" and 2 for anything else, as sexStrToInteger maps it;
     * the default 2 matches the woman button that init checks.
     */
    private int sexType = 2;
    /**
     * Stylist type code sent as "type"; it stays 1 until the Stylist extra or the type-choice
     * screen supplies another.
     */
    private int stylistType = 1;

    /**
     * Collects the saved province, city and area names while the address tree is parsed in edit
     * mode, joined with "，", and is shown once the saved area is found.
     */
    private StringBuilder address = new StringBuilder();

    /**
     * Process-wide holder shared with the upload screens; init clears it and getData refills its
     * URL fields in edit mode.
     */
    private IntentData intentData = IntentData.getInstance();

    /**
     * Non-null only in edit mode; it decides whether getData fills fields from it and whether the
     * address parse looks for saved ids.
     */
    private Stylist stylist;

    // 每个省份对应的城市列表
    protected Map<Province, List<City>> mCitisDatasMap = new HashMap<Province, List<City>>();

    // 每个城市对应的区域列表
    protected Map<City, List<Area>> mAreaDatasMap = new HashMap<City, List<Area>>();

    /**
     * Cities of the province now under the province wheel; updateAreas indexes it with the city
     * wheel position.
     */
    private List<City> currentCityList = new ArrayList<City>();
    int currProIndex = 0;
    int currCityIndex = 0;

    private List<Area> currentAreaList = new ArrayList<Area>();

    /**
     * Empty until the address download has been parsed, which is why a tap on the address field
     * only shows a loading toast before then.
     */
    private List<Province> provinceList = new ArrayList<Province>();

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewArea;
    private Button mConfirmBtn;

    /**
     * Together with mCurrentCity and mCurrentArea, this supplies the ids that addDetailInfo sends;
     * the wheels overwrite them as they turn, and the edit-mode parse sets them from the saved
     * ids.
     */
    private Province mCurrentProvince;
    private City mCurrentCity;
    private Area mCurrentArea;

    private String idcardNum;
    private String intro;
    /**
     * Work image URLs sent as product_img; edit mode seeds it from the Stylist, and the works
     * screen result replaces the whole list.
     */
    ArrayList<String> works_urls = new ArrayList<String>();
    /**
     * ID card image URL; submission is refused while it is empty, and it comes from the Stylist or
     * the ID card screen result.
     */
    String idcard_url;

    /**
     * 作品图片bitmap形式
     */
    ArrayList<Bitmap> works_bitmap = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_detail_info);
        // init must run before getData, because init clears IntentData and getData then stores the
        // edit-mode URLs into it.
        init();

        getData();

        /**
         * 获取省份和城市
         */
        getProvincesAndCitys();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the works bitmaps, ID card bitmap, ID card URL and works URL list in IntentData so
     * nothing from an earlier form is carried over, then binds views and listeners.
     */
    private void init() {

        /**
         * 初始化IntentData对象
         */
        intentData.setWorksBitmap(null);
        intentData.setIdcardBitmap(null);
        intentData.setIdcardUrl("");
        intentData.setWorksUrlList(null);

        mContext = this;

        mBackBtn = (TextView) findViewById(R.id.back_btn);
        mRealName = (EditText) findViewById(R.id.real_name);
        mNick = (EditText) findViewById(R.id.nick);
        mStylistType = (TextView) findViewById(R.id.stylist_type);
        mAddress = (TextView) findViewById(R.id.address);
        mDetailAddress = (EditText) findViewById(R.id.detail_address);
        mWorkYears = (EditText) findViewById(R.id.work_years);
        mIdCard = (TextView) findViewById(R.id.idcard);
        mEmail = (EditText) findViewById(R.id.email);
        mSexRadioGroup = (RadioGroup) findViewById(R.id.sex_rg);
        mManBtn = (RadioButton) findViewById(R.id.man);
        mWomanBtn = (RadioButton) findViewById(R.id.woman);
        mUploadWorks = (TextView) findViewById(R.id.upload_works);
        mIntroduction = (TextView) findViewById(R.id.self_introduction);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        setListener();

        // Checked before the listener below is registered, so it does not call the listener;
        // sexType already starts at 2 to match.
        mWomanBtn.setChecked(true);
        mSexRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Reads the checked button's own text and converts it, so the stored code
                        // depends on the button labels matching "男".
                        int radioButtonId = group.getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) WriteDetailInfoActivity.this
                                .findViewById(radioButtonId);
                        String sexStr = rb.getText().toString();
                        sexType = sexStrToInteger(sexStr);

                    }
                });

    }

    private void setListener() {
        mBackBtn.setOnClickListener(this);
        mStylistType.setOnClickListener(this);
        mIdCard.setOnClickListener(this);
        mUploadWorks.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        mIntroduction.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

    }

    /**
     * 获取上个Activity传过来的数据
     */
    private void getData() {

        Intent intent = getIntent();

        // A Stylist extra means the profile is being edited; without it, only the name, nick and
        // email extras are shown.
        stylist = (Stylist) intent.getSerializableExtra("stylist");
        if (stylist != null) {// 如果是修改详细信息

            mRealName.setText(stylist.real_name);
            mNick.setText(stylist.nick);
            mDetailAddress.setText(stylist.address);
            mWorkYears.setText(stylist.work_years);
            mEmail.setText(stylist.email);
            mIdCard.setText(stylist.idcard);
            mStylistType.setText(Utils.getStylistType(stylist.type));
            // Setting a button here calls the sex listener registered in init; sexType is then
            // also set straight from stylist.sex.
            if (stylist.sex == 1) {
                mManBtn.setChecked(true);
            } else {
                mWomanBtn.setChecked(true);
            }

            sexType = stylist.sex;
            idcardNum = stylist.idcard;
            intro = stylist.intro;
            stylistType = stylist.type;

            ArrayList<Work> productImg = stylist.product_img;

            // Copies each work's pic_url in order, so a saved profile passes the works check
            // without new uploads.
            for (int i = 0; i < productImg.size(); i++) {
                Work work = productImg.get(i);
                String pic_url = work.pic_url;
                works_urls.add(pic_url);
            }
            idcard_url = stylist.idcard_img;

            // Publishes the saved URLs through IntentData so the upload screens can read the
            // existing images.
            intentData.setWorksUrlList(works_urls);
            intentData.setIdcardUrl(stylist.idcard_img);

        } else {

            String realName = intent.getStringExtra("real_name");
            String nick = intent.getStringExtra("nick");
            String email = intent.getStringExtra("email");

            mRealName.setText(realName);
            mNick.setText(nick);
            mEmail.setText(email);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:// 返回

                // Coming from registration, back opens PersonalInfoActivity instead of just
                // closing this screen.
                boolean isRegister = getIntent().getBooleanExtra("isRegister",
                        false);
                if (isRegister) {
                    Intent info = new Intent(mContext,
                            PersonalInfoActivity.class);
                    startActivity(info);

                } else {
                    finish();
                }

                break;

            case R.id.stylist_type://技师类型
                Intent intent = new Intent(mContext, StylistTypesActivity.class);
                // The result is matched in onActivityResult by resultCode, so the type screen must
                // return Constant.RESULT_OK_STYLIST_TYPE_CHOOSE as its result code.
                this.startActivityForResult(intent, Constant.RESULT_OK_STYLIST_TYPE_CHOOSE);

                break;

            case R.id.address://地址
                // The picker can only be built after the address download has filled provinceList.
                if (provinceList.isEmpty()) {
                    ToastUtil.setMessage(mContext, "正在加载数据...");
                } else {
                    showPopupWindow();
                }

                break;

            case R.id.idcard:// 身份证信息
                Intent idcardIntent = new Intent(mContext,
                        UploadIdCardActivity.class);
                // Passes on the stylistId extra this screen received, together with the ID number
                // now shown, so the upload screen can prefill it.
                idcardIntent.putExtra("stylistId", getIntent()
                        .getStringExtra("stylistId"));
                idcardIntent.putExtra("idcard", mIdCard.getText().toString()
                        .trim());
                this.startActivityForResult(idcardIntent, Constant.UPLOAD_IDCARD);

                break;

            case R.id.upload_works:// 上传作品
                Intent workIntent = new Intent(mContext, UploadWorksActivity.class);
                workIntent.putExtra("stylistId",
                        getIntent().getStringExtra("stylistId"));

                this.startActivityForResult(workIntent, Constant.UPLOAD_WORKS);
                break;

            case R.id.self_introduction:// 自我介绍
                Intent introIntent = new Intent(mContext,
                        PersonalIntroductionActivity.class);
                // Sends the current introduction text, which is null until one is saved or
                // returned.
                introIntent.putExtra("isModify", false);
                introIntent.putExtra("stylist_intro", intro);
                this.startActivityForResult(introIntent, Constant.PERSONAL_INTRODUCTION);
                break;

            // 提交完善信息
            case R.id.submit_btn:
                submitValidate();
                break;
        }

    }

    /**
     * 添加详细信息校验
     */
    private void submitValidate() {
        // Checks run in order and stop at the first failure with its toast; only when every one
        // passes is addDetailInfo called, so the address ids, ID card URL, works list and
        // introduction are all known to be present.
        if (TextUtils.isEmpty(mRealName.getText().toString())) {
            ToastUtil.setMessage(mContext, "请填写真实姓名");
        } else if (TextUtils.isEmpty(mNick.getText().toString())) {
            ToastUtil.setMessage(mContext, "请填写昵称");
        } else if (TextUtils.isEmpty(mStylistType.getText().toString())) {
            ToastUtil.setMessage(mContext, "请选择技师类型");
        } else if (TextUtils.isEmpty(mAddress.getText().toString())) {
            ToastUtil.setMessage(mContext, "请选择省市区");
        } else if (TextUtils.isEmpty(mDetailAddress.getText().toString())) {
            ToastUtil.setMessage(mContext, "请填写详细地址");
        } else if (TextUtils.isEmpty(idcard_url)) {
            ToastUtil.setMessage(mContext, "请上传身份证信息");
        } else if (TextUtils.isEmpty(mWorkYears.getText().toString())) {
            ToastUtil.setMessage(mContext, "请填写工作年限");
        } else if (TextUtils.isEmpty(mIdCard.getText().toString())) {
            ToastUtil.setMessage(mContext, "请上传身份证信息");
        } else if (TextUtils.isEmpty(mEmail.getText().toString())) {
            ToastUtil.setMessage(mContext, "请填写邮箱");
        } else if (works_urls.isEmpty()) {
            ToastUtil.setMessage(mContext, "请上传作品");
        } else if (TextUtils.isEmpty(intro)) {
            ToastUtil.setMessage(mContext, "请填写个人介绍");
        } else {
            addDetailInfo();
        }
    }

    /**
     * 监听popwindow的消失
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {

            // Restores full window opacity after showPopupWindow dimmed it to 0.5.
            backgroundAlpha(1f);
        }

    }

    /**
     * 显示popWindow，选择全国地址信息
     */

    @SuppressLint("InlinedApi")
    private void showPopupWindow() {

        // The popup is anchored on the root layout; the picker view is inflated fresh on every
        // open, so wheel positions start over each time.
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        View view = View.inflate(mContext, R.layout.dialog_select_address,
                null);
        // Focusable popup, plus an outside-touch setting and a background drawable, so a tap
        // outside or back closes it, which also fires the dismiss listener.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(layout_all, Gravity.NO_GRAVITY, 0, Gravity.END);
        // Dims the activity behind the popup; poponDismissListener undoes this.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new poponDismissListener());

        // Wheels are set up only after the popup is shown, using the province data already
        // downloaded.
        initWheel(view);

    }

    private void initWheel(View view) {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mViewArea = (WheelView) view.findViewById(R.id.id_district);
        mConfirmBtn = (Button) view.findViewById(R.id.tv_ok);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewArea.addChangingListener(this);
        mConfirmBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Composes the address text from the current selections; an empty area list for
                // the chosen city keeps the popup open with a toast.
                String provinceName = mCurrentProvince.province_name;
                String cityName = mCurrentCity.city_name;

                // mCurrentArea is null when no area was set for the city; the first area is used
                // when the list has entries.
                if (mCurrentArea == null) {
                    if (currentAreaList.isEmpty()) {   //该市没有区县可选
                        ToastUtil.setMessage(mContext, "请选择省市区");
                        return;
                    }
                    mCurrentArea = currentAreaList.get(0);
                }
                String areaName = mCurrentArea.name;


                // Example: province "A", city "B", area "C" give the text "A，B，C"; submitValidate
                // only checks that this text is not empty.
                mAddress.setText(provinceName + "，" + cityName + "，"
                        + areaName);
                popupWindow.dismiss();

            }
        });

        // Province names follow provinceList order, so wheel index i is provinceList.get(i).
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                initProvinceDatas()));

        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewArea.setVisibleItems(7);
        mViewProvince.setCurrentItem(0);
        mViewCity.setCurrentItem(0);
        mViewArea.setCurrentItem(0);
        // updateCities already calls updateAreas at its end; the extra call recomputes areas for
        // the same city.
        updateCities();
        updateAreas();

    }

    private String[] initProvinceDatas() {

        // Array length equals the list size, so an empty list yields an empty array for the
        // adapter.
        String[] provinceNameArray = new String[provinceList.size()];// 根据省份列表，得到省份名称数组。
        if (provinceList != null && !provinceList.isEmpty()) {
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNameArray[i] = provinceList.get(i).province_name;
            }
        }
        return provinceNameArray;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds cities and, through them, areas; a city change rebuilds only
        // areas; an area change just records the picked Area.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewArea) {
            // newValue indexes currentAreaList, which updateAreas rebuilt for the city now
            // selected.
            mCurrentArea = currentAreaList.get(newValue);
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // The wheel position indexes provinceList, which lines up because the province adapter was
        // built from that list in order.
        currProIndex = mViewProvince.getCurrentItem();

        if (provinceList != null && !provinceList.isEmpty()) {
            mCurrentProvince = provinceList.get(currProIndex);

            // Looks up with the Province object taken from provinceList, the same instance stored
            // as a map key while parsing.
            currentCityList = mCitisDatasMap.get(mCurrentProvince);

            // A province with no entry gets an empty list, so the city wheel shows nothing instead
            // of failing on null.
            if (currentCityList == null) {
                currentCityList = new ArrayList<City>();
            }
            String[] cityNameArray = new String[currentCityList.size()];
            for (int i = 0; i < currentCityList.size(); i++) {
                cityNameArray[i] = currentCityList.get(i).city_name;
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    cityNameArray));
            // Every province change sends the city wheel back to the first city before areas are
            // rebuilt for it.
            mViewCity.setCurrentItem(0);
            updateAreas();
        }
    }

    /**
     * 根据当前的市，更新区、县WheelView的信息
     */
    private void updateAreas() {
        // Example: city wheel at 2 selects currentCityList.get(2), whose areas fill the area wheel
        // and whose first area becomes mCurrentArea.
        currCityIndex = mViewCity.getCurrentItem();

        if (currentCityList != null && !currentCityList.isEmpty()) {
            mCurrentCity = currentCityList.get(currCityIndex);

            // Keyed by the City instances created during parsing and held in currentCityList.
            currentAreaList = mAreaDatasMap.get(mCurrentCity);

            if (currentAreaList == null) {
                currentAreaList = new ArrayList<Area>();
            }
            // 区域默认选中新城市的第一项
            mCurrentArea = currentAreaList.isEmpty() ? null : currentAreaList.get(0);
            // Area wheel index lines up with currentAreaList, which onChanged relies on.
            String[] areaNameArray = new String[currentAreaList.size()];
            for (int i = 0; i < currentAreaList.size(); i++) {
                areaNameArray[i] = currentAreaList.get(i).name;
            }
            mViewArea.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    areaNameArray));
            // Resets the area wheel to match mCurrentArea, which was just set to the first area or
            // null.
            mViewArea.setCurrentItem(0);
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 while the popup is open, 1 after.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 从服务器端获取省份 城市
     */
    private void getProvincesAndCitys() {
        // Response shape read below: "response" is an object whose keys are numeric province ids;
        // each value has province_name and a "city" array whose items hold an "area" array.
        String url = Urls.URL_CITY_GET_SUPPORT;
        AsyncHttpClientUtils.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {

                try {
                    String resultStr = new String(body, "UTF-8");

                    // Success is detected by text search for the literal "error_response":false
                    // rather than by parsing that field.
                    if (resultStr.contains("\"error_response\":false")) {

                        JSONObject response = new JSONObject(resultStr)
                                .getJSONObject("response");

                        // Provinces are added in the iteration order of the keys, and that order
                        // sets the province wheel order.
                        Iterator iterator = response.keys();

                        while (iterator.hasNext()) {
                            Province province = new Province();

                            String key = iterator.next().toString();
                            JSONObject provinceJson = response
                                    .getJSONObject(key);
                            String province_name = provinceJson
                                    .getString("province_name");
                            // The key string is parsed as the province id, so a non-numeric key
                            // throws NumberFormatException, which the catch blocks below do not
                            // handle.
                            province.province_id = Integer.parseInt(key);
                            province.province_name = province_name;

                            // In edit mode the saved ids are parsed from strings and compared, and
                            // each match becomes the current selection and adds its name to
                            // address.
                            if (stylist != null) {
                                if (Integer.parseInt(stylist.province_id) == province.province_id) {
                                    mCurrentProvince = province;

                                    address.append(province_name + "，");
                                }
                            }

                            // Each city's area list is built and mapped before the city is stored,
                            // so both maps are complete once the loop ends.
                            JSONArray cityArrayJson = provinceJson
                                    .getJSONArray("city");
                            List<City> cityList = new ArrayList<City>();

                            for (int i = 0; i < cityArrayJson.length(); i++) {
                                JSONObject cityJson = cityArrayJson
                                        .getJSONObject(i);

                                City city = new City();
                                city.province_id = cityJson.getInt("province_id");

                                city.city_id = cityJson.getInt("city_id");

                                city.lon = cityJson.getString("longitude");

                                city.lat = cityJson.getString("latitude");

                                city.city_name = cityJson.getString("name");

                                if (stylist != null) {
                                    if (Integer.parseInt(stylist.city_id) == city.city_id) {
                                        System.out.println("CITY");
                                        mCurrentCity = city;
                                        address.append(city.city_name + "，");

                                    }
                                }


                                JSONArray areaArrayJson = cityJson
                                        .getJSONArray("area");
                                // A city with an empty "area" array still gets an empty list,
                                // which makes the confirm button refuse that city.
                                List<Area> areaList = new ArrayList<Area>();

                                for (int j = 0; j < areaArrayJson.length(); j++) {
                                    JSONObject areaJson = areaArrayJson
                                            .getJSONObject(j);

                                    Area area = new Area();

                                    area.area_id = areaJson.getInt("area_id");
                                    area.city_id = areaJson.getInt("city_id");

                                    area.name = areaJson.getString("name");

                                    areaList.add(area);

                                    if (stylist != null) {
                                        if (Integer.parseInt(stylist.area_id) == area.area_id) {
                                            mCurrentArea = area;
                                            address.append(area.name);

                                            // The address text is set only when the saved area
                                            // matches, so it shows whatever province and city
                                            // names matched before it.
                                            mAddress.setText(address);

                                        }
                                    }
                                }

                                cityList.add(city);

                                // City and area maps are keyed by the new objects, so only lookups
                                // through these same instances find them.
                                mAreaDatasMap.put(city, areaList);

                            }

                            // 把城市列表添加到新的Province对象中，此对象代表当前返回的省
                            province.cityList = cityList;

                            provinceList.add(province);

                            mCitisDatasMap.put(province, cityList);
                        }

                    } else {
                        // Any other response shows the server's error text, and provinceList stays
                        // empty.
                        String errorMessage = JsonParseUtil
                                .getErrorMessage(resultStr);
                        ToastUtil.setMessage(mContext, errorMessage);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * 将ArrayList转成数组
     */
    private String[] getUrlArray() {

        // Copies the URLs in list order for the product_img parameter.
        String[] urlArray = new String[works_urls.size()];

        for (int i = 0; i < works_urls.size(); i++) {
            urlArray[i] = works_urls.get(i);
        }

        return urlArray;
    }

    /**
     * 添加详细信息
     */
    private void addDetailInfo() {
        // Needs mCurrentProvince, mCurrentCity and mCurrentArea to be set; they come from the
        // wheels or the edit-mode parse, not from the text in mAddress.
        String url = Urls.URL_ADD_INFO;
        RequestParams params = new RequestParams();
        params.put("type", stylistType);
        params.put("real_name", mRealName.getText().toString().trim());
        params.put("nick", mNick.getText().toString().trim());
        params.put("idcard", mIdCard.getText().toString().trim());
        params.put("idcard_img", idcard_url);
        params.put("work_years", mWorkYears.getText().toString().trim());
        params.put("sex", sexType);
        params.put("email", mEmail.getText().toString().trim());
        params.put("province_id", mCurrentProvince.province_id);
        params.put("city_id", mCurrentCity.city_id);
        params.put("area_id", mCurrentArea.area_id);
        params.put("address", mDetailAddress.getText().toString().trim());
        params.put("intro", intro);
        // Works go as an array of the URLs returned earlier by the upload screen; images are not
        // sent here.
        params.put("product_img", getUrlArray());

        AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    String resultStr = new String(body, "UTF-8");
                    System.out.println("详细资料-----" + resultStr);
                    // The same literal success marker as in the address download decides the
                    // outcome.
                    if (resultStr.contains("\"error_response\":false")) {
                        ToastUtil.setMessage(mContext, "提交成功");

                        /**
                         * 在本地记录添加详细信息
                         */
                        SharedPreferences preferences = getSharedPreferences("stylistInfo", MODE_PRIVATE);
                        // Stores is_stylist = true in the private "stylistInfo" preferences so
                        // later screens can tell the profile is done.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("is_stylist", true);
                        editor.commit();

                        // 进入个人信息界面
                        Intent intent = new Intent(mContext,
                                PersonalInfoActivity.class);
                        // Opens the personal info screen without finishing this one.
                        startActivity(intent);


                    } else if (resultStr.contains("\\u672a\\u767b\\u5f55")) {
                        // When the body contains this escaped text, an automatic login is started
                        // and the same submission is sent again from the current fields.
                        Utils.autoLogin(WriteDetailInfoActivity.this);
                        addDetailInfo();
                    } else {
                        String errorMessage = JsonParseUtil
                                .getErrorMessage(resultStr);
                        ToastUtil.setMessage(mContext, errorMessage);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastUtil.setMessage(mContext, "提交失败");
            }
        });
    }

    public int sexStrToInteger(String sexStr) {
        int type;

        // Only the exact text "男" maps to 1; any other label, empty included, maps to 2.
        if (sexStr.equals("男")) {
            type = 1;
        } else {
            type = 2;
        }

        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are told apart by resultCode, not requestCode, so each child screen must return
        // its matching Constant value as the result code.
        if (resultCode == Constant.RESULT_OK_STYLIST_TYPE_CHOOSE) {//选择技师类型返回的数据
            String stylistTypeName = data.getStringExtra("stylistTypeName");
            mStylistType.setText(stylistTypeName);
            stylistType = data.getIntExtra("stylistType", 1);

        } else if (resultCode == Constant.PERSONAL_INTRODUCTION) {//自我介绍页面返回的数据
            // Replaces the introduction checked by submitValidate and sent as "intro".
            intro = data.getStringExtra("intro");

        } else if (resultCode == Constant.UPLOAD_IDCARD) {//身份证页面返回的数据
            idcardNum = data.getStringExtra("idcard");
            mIdCard.setText(idcardNum);
            idcard_url = data.getStringExtra("idcard_img");

        } else if (resultCode == Constant.UPLOAD_WORKS) {//上传作品页面返回的数据
            // Replaces the whole works list with the one returned, so the child screen must send
            // back every URL to keep, not only new ones.
            works_urls = (ArrayList<String>) data.getSerializableExtra("works_url");

        }
    }

}
