/*
 * Lets the user keep up to 15 work images in a grid: each captured or picked image is compressed,
 * saved under picPath, uploaded, and the server's returned path is stored in urlList. On start it
 * restores bitmaps cached in the shared IntentData singleton; if there are none, it downloads each
 * saved path into a placeholder slot of bitmaps. Tapping a grid cell records itemIndex and opens a
 * popup for the camera or gallery, and onActivityResult then adds or replaces the bitmap at that
 * index. uploadPhoto does the same with the URL once the server answers. Saving returns urlList to
 * the caller and writes both lists back to IntentData.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.UploadWorksAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.policy.IntentData;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Constant;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.SelectImageUtils;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadWorksActivity extends BaseActivity {

    private Context mContext;
    private GridView mGridView;
    private TextView mBackBtn;
    private TextView mSaveBtn;


    private View parentView;
    private UploadWorksAdapter mAdapter;
    private ProgressBar progressBar;
    private IntentData intentData;
    /**
     * Local images in grid order, where grid position n holds bitmaps[n - 1]; it is updated as
     * soon as an image is chosen, while urlList only changes after a successful upload.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> oldBitmaps = new ArrayList<Bitmap>();
    private PopupWindow pop = null;
    /**
     * A value of 0 means the add cell, so the image is appended; any other value targets an
     * existing entry. The upload callback reads whatever value this holds when the response
     * arrives, not the value at tap time.
     */
    private int itemIndex = 0;
    /**
     * Directory set once in initPopuView; picName is regenerated from currentTimeMillis on each
     * camera or gallery tap, so every shot writes a new file.
     */
    private String picPath = null;
    private String picName = null;
    /**
     * When IntentData already holds a list, that same list object replaces this one, so later
     * additions and replacements go into the shared list.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_works);
        mContext = this;

        // A second, detached inflation of the layout, used only as the anchor passed to
        // pop.showAtLocation.
        parentView = View.inflate(mContext, R.layout.activity_upload_works, null);
        init();
    }

    private void init() {
        mBackBtn = (TextView) findViewById(R.id.back_btn);
        mSaveBtn = (TextView) findViewById(R.id.save);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        intentData = IntentData.getInstance();
        if (intentData.getWorksUrlList() != null) {
            urlList = intentData.getWorksUrlList();
        }
        // urlList must be resolved before this call because the adapter is constructed with it.
        initGridView();
        initPopuView();
    }

    private void initGridView() {
        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new UploadWorksAdapter(mContext, bitmaps, urlList);
        mGridView.setAdapter(mAdapter);

        // Runs after setAdapter because it calls mAdapter.setDataChange.
        showOldData();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemIndex = position;
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void showOldData() {
        oldBitmaps = IntentData.getInstance().getWorksBitmap();
        // Cached bitmaps take precedence; URLs are downloaded only when the cache is null or
        // empty.
        if (oldBitmaps == null || oldBitmaps.size() == 0) {
            if (!urlList.isEmpty()) {
                mAdapter.setDataChange(urlList);
                for (int i = 0; i < urlList.size(); i++) {
                    // Capturing i lets each response write to its own slot whatever the completion
                    // order, e.g. with three URLs bitmaps starts as [null, null, null] and the
                    // second response fills index 1.
                    final int index = i;
                    bitmaps.add(null);   //按url的顺序占位，下载完成后放回原位
                    progressBar.setVisibility(View.VISIBLE);
                    String url = Urls.URL_UPLOAD_IMAGE + urlList.get(i);
                    // The binary handler rejects responses whose content type is not in this list,
                    // so such images are routed to onFailure instead of being decoded.
                    String[] allowedTypes = new String[]{"image/png", "image/jpeg", "image/jpg"};
                    AsyncHttpClientUtils.get(url, new BinaryHttpResponseHandler(allowedTypes) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] binaryData) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                                bitmaps.set(index, bitmap);

                                String filePath = picPath + File.separator + picName;
                                SelectImageUtils.saveFile(bitmap, filePath);
                                progressBar.setVisibility(View.GONE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] binaryData, Throwable error) {

                        }
                    });
                }
            }
        } else {
            // The cached bitmaps are also copied into bitmaps so that later add and replace
            // indexes line up with what the grid shows.
            mAdapter.setDataChange(oldBitmaps);
            bitmaps.addAll(oldBitmaps);
        }
    }

    private void initPopuView() {
        View view = View.inflate(mContext, R.layout.item_user_img_popupwindows, null);
        final LinearLayout layout_popup = (LinearLayout) view.findViewById(R.id.layout_popup);
        pop = new PopupWindow(mContext);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable must be set on this PopupWindow for outside touches to dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button mCameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button mPhotoBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button mCancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

        // Tapping the popup's surrounding area dismisses it without starting anything.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                layout_popup.clearAnimation();
            }
        });


        picName = System.currentTimeMillis() + ".jpg";
        if (picPath == null) {
            picPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "pic_caches";
        }

        File fPath = new File(picPath);

        boolean checkSDcard = SelectImageUtils.checkSDcard(mContext);
        // mkdirs returns false when the directory already exists, so the log line appears only on
        // first creation.
        if (checkSDcard && fPath.mkdirs()) {
            Log.d("makeDirs=====", "成功创建文件夹：" + fPath.getAbsolutePath());
        }


        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动系统相机
                picName = System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image straight to picPath/picName, so
                // onActivityResult does not need the returned Intent for this request.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath, picName)));
                startActivityForResult(intent, Constant.PHOTO_CAMERA);   //相机程序的ID为0x0d--13
                pop.dismiss();
                layout_popup.clearAnimation();
            }
        });

        mPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //激活系统图库，选择一张图片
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
        // A cancelled capture or pick returns here without touching bitmaps or urlList.
        if (resultCode != RESULT_OK) {   //取消了拍照或选图
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        try {
            String imagePath = null;
            if (requestCode == Constant.PHOTO_CAMERA) {
                imagePath = picPath + File.separator + picName;
            } else if (requestCode == Constant.PHOTO_PICK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    imagePath = SelectImageUtils.getImagePath(mContext, selectedImage);
                    // The gallery image is copied to the same picPath/picName target, so both
                    // branches continue from the one filePath below.
                    SelectImageUtils.copyPic(imagePath, picPath + File.separator + picName);
                }
            }
            String filePath = picPath + File.separator + picName;
            // For example, with 15 bitmaps, tapping the add cell only shows the toast, while
            // tapping position 4 still replaces bitmaps[3].
            if (itemIndex == 0 && (bitmaps.size() >= 15 || urlList.size() >= 15)) {   //替换已有作品不受数量限制
                ToastUtil.setMessage(mContext, "亲，最多可添加15张作品哦！");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // The compressed bitmap is written back over the same file, so the upload sends
                // the compressed version.
                Bitmap bitmap = SelectImageUtils.compressForScaleFromPath(filePath);
                if (itemIndex == 0) {
                    bitmaps.add(bitmap);
                } else {
                    bitmaps.set(itemIndex - 1, bitmap);
                }

                File file = SelectImageUtils.saveFile(bitmap, filePath);

                // The upload is asynchronous; urlList is changed later in its callback, not here.
                uploadPhoto(file);

                // The grid is refreshed from local bitmaps right away, before the upload has
                // finished.
                mAdapter.setDataChange(bitmaps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save:
                // Saving needs at least one successful upload; a bitmap that was picked but never
                // uploaded does not count.
                if (urlList.isEmpty()) {
                    ToastUtil.setMessage(mContext, "请上传作品图片");
                    break;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("works_url", urlList);
                intent.putExtras(bundle);
                // The result code is Constant.UPLOAD_WORKS rather than RESULT_OK, so the caller
                // must test for that value.
                setResult(Constant.UPLOAD_WORKS, intent);
                // Storing both lists lets the next opening restore them through showOldData
                // without downloading again.
                intentData.setWorksBitmap(bitmaps);
                intentData.setWorksUrlList(urlList);
                finish();
                break;
            default:
                break;
        }
    }


    private void uploadPhoto(File file) {
        String url = Urls.URL_STYLIST_UPLOAD;
        RequestParams params = new RequestParams();
        try {
            // If the file is missing, the exception is only logged and the request is still
            // posted.
            params.put("file", file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        params.put("token", false);
        AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] binaryData) {
                        try {
                            String json = new String(binaryData, "UTF-8");
                            System.out.println("上传作品：：" + json);
                            // Success is first detected by a substring match on the raw JSON, and
                            // the URL is recorded only when the parsed error field is also 0.
                            if (json.contains("\"error_response\":false")) {
                                progressBar.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject response = jsonObject.getJSONObject("response");
                                int error = response.getInt("error");
                                if (error == 0) {
                                    ToastUtil.setMessage(mContext, "上传成功");
                                    String url = response.getString("url");
                                    if (itemIndex == 0) {
                                        urlList.add(url);
                                    } else {
                                        // grid position 0 is the add item, so entries start at position 1
                                        urlList.set(itemIndex - 1, url);
                                    }
                                }
                            } else if (json.contains("\\u672a\\u767b\\u5f55")) {
                                // When the response contains the escaped marker, Utils.autoLogin
                                // is called and the same file is posted again; the progress bar
                                // stays visible for that retry.
                                Utils.autoLogin(UploadWorksActivity.this);
                                uploadPhoto(file);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                // Any other response shows the message extracted by JsonParseUtil
                                // and hides the spinner.
                                String errorMessage = JsonParseUtil.getErrorMessage(json);
                                ToastUtil.setMessage(mContext, errorMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        // On a network failure only the spinner is hidden; the bitmap already
                        // added to bitmaps stays there without a matching URL.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

}
