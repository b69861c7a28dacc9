/*
 * Lets the user enter an 18-character ID number and supply two photos, one held in hand and one of
 * the card's front, taken by camera or picked from the gallery through a bottom popup. Each chosen
 * image is copied into a cache file, scaled, saved and posted to the upload endpoint. The returned
 * relative url fills url_holdIdCard or url_front depending on flag, which the tapped photo button
 * sets before the popup opens. On save, the two urls are joined with a comma and stored in the
 * IntentData singleton together with the bitmaps, so the next visit can show them without
 * reloading. The number and the url pair are returned as the activity result.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.policy.IntentData;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Constant;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.LoadImageUtil;
import com.ellano.stylist.utils.SelectImageUtils;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传身份证
 */
public class UploadIdCardActivity extends BaseActivity {

    private TextView mBackBtn;
    private TextView mSaveBtn;
    private EditText mIdCardNum;
    private ImageView mHoldIdCardBtn;
    private ImageView mIdCardFrontBtn;
    private ImageView mHoldIdCardImg;
    private ImageView mIdCardFrontImg;
    private ProgressBar progressBar;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context mContext;
    private PopupWindow pop = null;
    /**
     * Set to 1 by the hand-held photo button and 2 by the front button; onActivityResult and the
     * upload callback read it at the moment they run to choose the slot and the url field.
     */
    private int flag = 1;   //标识是手持身份证还是身份证正面

    private String url_holdIdCard; //身份证手持照的url
    private String url_front;      //身份证正面照的url
    /**
     * Separately inflated copy of the layout, used only as the anchor view passed to
     * showAtLocation.
     */
    private View parentView;
    /**
     * Bitmaps collected this visit, with the hand-held photo at index 0 and the front at index 1;
     * handed to IntentData on save.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<Bitmap> oldBitmaps = new ArrayList<>();   //上次保存的身份证照片
    private IntentData intentData;

    /**
     * Directory for camera output and copied gallery picks; picName is the file name inside it and
     * must stay unchanged between launching the picker and onActivityResult.
     */
    private String picPath = null;
    private String picName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_id_card);
        mContext = this;
        parentView = View.inflate(mContext, R.layout.activity_upload_id_card, null);
        init();
    }

    private void init() {
        intentData = IntentData.getInstance();

        mBackBtn = (TextView) findViewById(R.id.back_btn);
        mSaveBtn = (TextView) findViewById(R.id.save);
        mIdCardNum = (EditText) findViewById(R.id.idcard_number);
        mHoldIdCardBtn = (ImageView) findViewById(R.id.hold_idcard_btn);
        mIdCardFrontBtn = (ImageView) findViewById(R.id.idcard_front_btn);
        mHoldIdCardImg = (ImageView) findViewById(R.id.hold_idcard_img);
        mIdCardFrontImg = (ImageView) findViewById(R.id.idcard_front_img);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        setListener();
        // showOldData needs the views found above, and setPopuView must have run before any photo
        // button is tapped because onClick shows pop.
        showOldData();
        setPopuView();
    }

    private void setListener() {
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mHoldIdCardBtn.setOnClickListener(this);
        mIdCardFrontBtn.setOnClickListener(this);
    }

    private void showOldData() {
        mIdCardNum.setText(getIntent().getStringExtra("idcard"));
        oldBitmaps = intentData.getIdcardBitmap();
        //进入当前时，如果存在旧数据，加载旧数据
        if (oldBitmaps != null && oldBitmaps.size() >= 2) {
            // Cached bitmaps from a previous save are shown directly, so no network load is
            // needed; bitmaps starts as a copy of their contents.
            bitmaps.addAll(oldBitmaps);
            String[] arr = intentData.getIdcardUrl().split(",");   //重新上传其中一张时，另一张仍用上次的url
            // The stored value is expected as the hand-held url, a comma, then the front url,
            // matching how save joins them.
            url_holdIdCard = arr[0];
            url_front = arr[1];
            mHoldIdCardImg.setImageBitmap(oldBitmaps.get(0));
            mIdCardFrontImg.setImageBitmap(oldBitmaps.get(1));
        } else {   //第一次加载时
            String url = intentData.getIdcardUrl();
            if (!TextUtils.isEmpty(url)) {
                progressBar.setVisibility(View.VISIBLE);
                String[] arr = url.split(",");
                url_holdIdCard = arr[0];
                url_front = arr[1];
                // Stored urls are relative, so the upload image base is prefixed before
                // ImageLoader fetches them asynchronously.
                imageLoader.displayImage(Urls.URL_UPLOAD_IMAGE + url_front, mIdCardFrontImg, LoadImageUtil.getOptionsForSmallImg(mContext));
                imageLoader.displayImage(Urls.URL_UPLOAD_IMAGE + url_holdIdCard, mHoldIdCardImg, LoadImageUtil.getOptionsForSmallImg(mContext));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save:   //保存身份证信息并返回
                save();
                break;
            case R.id.hold_idcard_btn:
                // flag is recorded before the popup opens so the later result and upload land in
                // the hand-held slot.
                flag = 1;
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.idcard_front_btn:
                flag = 2;
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    private void save() {
        String idcardNum = mIdCardNum.getText().toString().trim();
        Intent intent = new Intent();
        // Only emptiness and length are checked: a 17- or 19-character entry is rejected, while
        // any 18 characters pass.
        if(TextUtils.isEmpty(idcardNum)) {
            ToastUtil.setMessage(mContext, "请填写本人身份证号");
        } else if(idcardNum.length() != 18){
            ToastUtil.setMessage(mContext, "请输入正确的身份证号");
        } else {
            if (TextUtils.isEmpty(intentData.getIdcardUrl())) {  //判断是否上传过身份证图片
                if(TextUtils.isEmpty(url_holdIdCard)) {
                    ToastUtil.setMessage(mContext, "请上传本人手持身份证正面照片");
                } else if(TextUtils.isEmpty(url_front)){
                    ToastUtil.setMessage(mContext, "请上传身份证正面照片");
                }else{
                    intentData.setIdcardUrl(url_holdIdCard + "," + url_front);
                    // After storing the joined pair the stored url is no longer empty, so this
                    // recursive call takes the else branch and returns the result.
                    save();
                }
            } else {
                if (!TextUtils.isEmpty(url_holdIdCard) && !TextUtils.isEmpty(url_front)) {  //重新上传过的照片
                    intentData.setIdcardUrl(url_holdIdCard + "," + url_front);
                }
                intent.putExtra("idcard", idcardNum);
                intent.putExtra("idcard_img", intentData.getIdcardUrl());
                // Constant.UPLOAD_IDCARD is passed as the result code, so the caller matches on it
                // rather than on RESULT_OK.
                setResult(Constant.UPLOAD_IDCARD, intent);
                // Keeping the bitmaps lets showOldData skip the network on the next visit when two
                // or more are present.
                intentData.setIdcardBitmap(bitmaps);
                finish();
            }        }
    }

    private void setPopuView(){
        View view = View.inflate(mContext, R.layout.item_user_img_popupwindows, null);
        final LinearLayout layout_popup = (LinearLayout) view.findViewById(R.id.layout_popup);

        pop = new PopupWindow(mContext);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the window or the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button mCameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button mPhotoBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button mCancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

        // Tapping the popup's parent layout dismisses it the same way the cancel button does.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                layout_popup.clearAnimation();
            }
        });

        // An initial name is set here, but each camera or gallery tap regenerates it from the
        // current time so every pick gets a new file.
        picName = System.currentTimeMillis() + ".jpg";
        if (picPath == null) {
            picPath = SelectImageUtils.getCacheDirectory();
        }
        File fPath = new File(picPath);
        boolean checkSDcard = SelectImageUtils.checkSDcard(mContext);
        // mkdirs returns false when the directory already exists, so the log line appears only on
        // first creation, and creation is attempted only when checkSDcard passes.
        if (checkSDcard && fPath.mkdirs()) {
            Log.d("makeDirs=====", "成功创建文件夹：" + fPath.getAbsolutePath());
        }

        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picName = System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its output straight to picPath/picName, which onActivityResult
                // then reads.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath, picName)));
                startActivityForResult(intent, Constant.PHOTO_CAMERA);
                pop.dismiss();
                layout_popup.clearAnimation();
            }
        });

        mPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picName = System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, Constant.PHOTO_PICK);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                layout_popup.clearAnimation();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                layout_popup.clearAnimation();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick leaves bitmaps and both urls untouched.
        if (resultCode != RESULT_OK) {   //取消了拍照或选图
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        try {
            String imagePath = null;

            if (requestCode == Constant.PHOTO_CAMERA) {     //照相获取图片
                imagePath = picPath + File.separator + picName;
            } else if (requestCode == Constant.PHOTO_PICK && data != null) {    //选择本地照片
                Uri uri = data.getData();
                String path = SelectImageUtils.getImagePath(mContext, uri);
                imagePath = picPath + File.separator + picName;
                // The gallery image is copied to the same cache path the camera would use, so both
                // sources continue through one path below.
                SelectImageUtils.copyPic(path, imagePath);
            }
            //获取bitmap位图
            String path = picPath + File.separator + picName;
            Bitmap bitmap = SelectImageUtils.compressForScaleFromPath(path);
            if (flag == 1) {
                bitmaps.add(0, bitmap);
            } else {
                // The front photo goes to index 1 when the list already has an element, otherwise
                // to index 0: with size 0, min(1, 0) = 0; with size 2, min(1, 2) = 1.
                bitmaps.add(Math.min(1, bitmaps.size()), bitmap);
            }
            // The bar is hidden again by the upload callback on success, on a reported error, or
            // on network failure.
            progressBar.setVisibility(View.VISIBLE);
            // The scaled bitmap is written back over the same path, and that file is what gets
            // uploaded.
            File file = SelectImageUtils.saveFile(bitmap, path);
            uploadPhoto(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传照片到服务器
     */
    private void uploadPhoto(final File file) {
        String url = Urls.URL_STYLIST_UPLOAD;
        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("token", false);
        AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String data = new String(bytes, "UTF-8");
                    System.out.println("上传身份证：：" + data);
                    // A substring test on the raw body decides success before any JSON parsing;
                    // the url is read only when response.error is 0.
                    if (data.contains("\"error_response\":false")) {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject response = jsonObject.getJSONObject("response");
                        int error = response.getInt("error");
                        if (error == 0) {      //上传成功
                            String url = response.getString("url");
                            // flag is read when the response arrives, not when the upload started.
                            if (flag == 1) {
                                url_holdIdCard = url;
                                imageLoader.displayImage(Urls.URL_UPLOAD_IMAGE + url_holdIdCard, mHoldIdCardImg);
                            } else {
                                url_front = url;
                                imageLoader.displayImage(Urls.URL_UPLOAD_IMAGE + url_front, mIdCardFrontImg);
                            }

                            ToastUtil.setMessage(mContext, "上传成功");
                            progressBar.setVisibility(View.GONE);
                        }
                    }else if (data.contains("\\u672a\\u767b\\u5f55")){
                        // When the body contains the escaped marker tested above, Utils.autoLogin
                        // is called and the same file is posted again with a new request.
                        Utils.autoLogin(UploadIdCardActivity.this);
                        uploadPhoto(file);
                    }else {
                        progressBar.setVisibility(View.GONE);
                        // Other bodies are handed to JsonParseUtil to extract a message for the
                        // toast.
                        ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(data));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP failure only hides the progress bar; the bitmap already added
                // to bitmaps stays in place.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
