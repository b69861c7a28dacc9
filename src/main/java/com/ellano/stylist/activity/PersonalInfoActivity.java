/*
 * Shows and edits the signed-in account's profile, choosing between the stylist and plain-user
 * flows from flags kept in the "stylistInfo" preferences. onCreate reads those flags, binds the
 * views and the avatar popup, registers a receiver for edit broadcasts, then fetches the matching
 * profile over HTTP. The response callbacks fill the views and set needToCompleteInfo and
 * checkStatus, which later steer onClick and onKeyDown. The avatar path runs popup, then camera or
 * gallery through startActivityForResult, then onActivityResult compresses and saves the file and
 * hands it to uploadPhoto. Logout clears stored login data except the mobile number and returns to
 * LoginActivity.
 */
package com.ellano.stylist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.base.EllanoApplication;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.bean.StylistInfoResultOfJson;
import com.ellano.stylist.bean.User;
import com.ellano.stylist.bean.UserInfoResult;
import com.ellano.stylist.notification.PushSet;
import com.ellano.stylist.utils.AppVersionManager;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.LoadImageUtil;
import com.ellano.stylist.utils.SelectImageUtils;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.CustomDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Passing this to setOnClickListener means the BaseActivity type already works as a
 * View.OnClickListener, so every profile row ends up in the single onClick switch below.
 */
public class PersonalInfoActivity extends BaseActivity{
	private TextView mBackBtn, mNick, mCheckStatus, mSex, mLogout, mMobileNum;
	private TextView mEmail, mSelfIntroduction, mRealName, mAddress, mStylistType,mGrade;
	private ImageView mHeadImg;
	private RelativeLayout mStatusLayout;
	private Button mStatusNextBtn;
	/**
	 * Starts as an empty Stylist from initView, so onClick and the receiver can read or write its
	 * fields before any fetch finishes; showStylistInfo replaces it wholesale, and for plain users
	 * it stays empty.
	 */
	private Stylist stylist;
	private LinearLayout mSetImgBtn, mNickLayout, mAddressLayout, mMobileLayout, mEmailLayout,mModifyPsw;	
	private View parentView;
	private LinearLayout layout_popup;
	private PopupWindow pop = null;
	/**
	 * Folder and file name shared by the camera output, the gallery copy and the compressed save;
	 * picName is fixed once in setPopuView, so every new avatar overwrites the same file.
	 */
	private String picPath = null;
	private String picName = null;
	/**
	 * Read from preferences with a default of "0" and sent as the upload's id field.
	 */
	private String id;
	private BroadcastReceiver receiver; 
	private static final int PHOTO_CAMERA = 1;// 拍照修改头像
	private static final int PHOTO_PICK = 2;// 选择图库修改头像
	private boolean isStylist;
	/**
	 * Gates the status row: only when true does tapping it open another screen.
	 */
	private boolean needToCompleteInfo = false;
	private Context mContext;
	/**
	 * Defaults to 2 and is overwritten only when a complete stylist profile loads, so until then
	 * onKeyDown treats a stylist as if in status 2.
	 */
	int checkStatus=2;
	private ProgressBar mProgressBar;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// A second, separate inflation of the same layout, not the view set as content; it is used
		// only as the anchor passed to showAtLocation.
		parentView = View.inflate(this, R.layout.activity_personal_info, null);
		SharedPreferences spf = getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
		// A missing is_stylist key counts as a stylist, and a missing user_id falls back to "0".
		isStylist = spf.getBoolean("is_stylist", true);
		id = spf.getString("user_id", "0");
		
		initView();
		// The account type picks both the profile endpoint and whether the back button is shown.
		if(isStylist){
			getStylistInfo();
			mBackBtn.setVisibility(View.VISIBLE);		
		}else{
			getUserInfo();
			mBackBtn.setVisibility(View.GONE);		
		}
		
		//检查是否更新
		AppVersionManager avm=AppVersionManager.getInstance();
		// Hands this activity to the shared AppVersionManager as both activity and context before
		// starting the version check.
		avm.setActivity(this);
		avm.setContext(this);
		avm.checkVersionName();
	}

	private void initView() {
		// Created before the listeners and the receiver are attached so neither meets a null
		// stylist.
		stylist = new Stylist();
		mContext = this;
		mBackBtn = (TextView) findViewById(R.id.back_btn);		
		mHeadImg = (ImageView) findViewById(R.id.user_head_img);
		
		mAddress=(TextView)findViewById(R.id.address);
		mRealName = (TextView) findViewById(R.id.real_name);
		mNick = (TextView) findViewById(R.id.nick);
		mSex = (TextView) findViewById(R.id.sex);
		mStylistType = (TextView) findViewById(R.id.stylist_type);	
		mGrade = (TextView) findViewById(R.id.grade);
		
		mEmail = (TextView) findViewById(R.id.email);
		mSelfIntroduction = (TextView) findViewById(R.id.introduction);
		mCheckStatus = (TextView) findViewById(R.id.status);
		mStatusNextBtn = (Button) findViewById(R.id.next_btn);//需要完善资料
		mStatusLayout = (RelativeLayout) findViewById(R.id.status_layout);
		mLogout = (TextView) findViewById(R.id.logout);//退出登陆
		mMobileNum = (TextView) findViewById(R.id.bind_mobile);//手机号
		mProgressBar=(ProgressBar) findViewById(R.id.progressbar);
		
		mSetImgBtn = (LinearLayout) findViewById(R.id.user_photo_layout);//设置头像
		mNickLayout = (LinearLayout) findViewById(R.id.nick_layout);//昵称
		mMobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);//手机号
		mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);//电子邮箱
		mModifyPsw = (LinearLayout) findViewById(R.id.login_psw_btn);//修改密码
		mAddressLayout=(LinearLayout)findViewById(R.id.address_layout);//地址		
		setListener();		
		// Placeholder until ImageLoader replaces it with the fetched avatar.
		mHeadImg.setImageResource(R.drawable.default_img);
		setPopuView();
		// Registered on every onCreate and released in onDestroy.
		registerReceiver();
	}
	
	/** 设置监听 */
	private void setListener() {
		mNickLayout.setOnClickListener(this);
		mSelfIntroduction.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mStatusLayout.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mSetImgBtn.setOnClickListener(this);
		mModifyPsw.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		
		/* 审核通过才能修改个人资料 */
		if(isStylist){
			mNickLayout.setClickable(true);
			mSelfIntroduction.setClickable(true);
			mAddressLayout.setClickable(true);
		}else{
			// These setClickable calls must come after setOnClickListener, because attaching a
			// click listener makes an Android view clickable again; for plain users this keeps the
			// edit rows and back button inert.
			mBackBtn.setClickable(false);
			mNickLayout.setClickable(false);
			mSelfIntroduction.setClickable(false);
			mAddressLayout.setClickable(false);
		}
	}
	
	/**
	 * Listens for the three edit actions and writes the new value into the cached stylist, so the
	 * next edit screen opens with the latest value instead of the stale fetched one.
	 */
	private void registerReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.ellano.stylist.MODIFY_NAME");
		intentFilter.addAction("com.ellano.stylist.MODIFY_INTRO");
		intentFilter.addAction("com.ellano.stylist.MODIFY_ADDRESS");
		receiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.ellano.stylist.MODIFY_NAME")){					
					String newName=intent.getStringExtra("newName");				
					stylist.nick=newName;
					mNick.setText(stylist.nick);
				}else if(intent.getAction().equals("com.ellano.stylist.MODIFY_INTRO")){
					String newIntro=intent.getStringExtra("newIntro");
					// The introduction is not displayed on this screen; it is only stored so
					// PersonalIntroductionActivity receives it next time.
					stylist.intro=newIntro;
				}else if(intent.getAction().equals("com.ellano.stylist.MODIFY_ADDRESS")){					
					String newAddress=intent.getStringExtra("newAddress");				
					stylist.address=newAddress;
					mAddress.setText(stylist.address);
				}
			}			
		};
		registerReceiver(receiver, intentFilter);
	}
	
	/** 设置弹出窗口 */
	private void setPopuView() {
		View view = View.inflate(mContext, R.layout.item_user_img_popupwindows, null);
		layout_popup = (LinearLayout) view.findViewById(R.id.layout_popup);
		pop = new PopupWindow(mContext);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable set and outside touches enabled, touching outside the popup
		// dismisses it; focusable lets it take the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());// 这行代码的作用是：点击弹出窗体，窗体的背景将会是"本来"的样子
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		Button mCameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button mPhotoBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button mCancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		// The full-size parent of the popup layout acts as a tap-to-dismiss backdrop around the
		// buttons.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				layout_popup.clearAnimation();
			}
		});
		// Chosen once per screen creation, so camera and gallery results in this session share one
		// file name.
		picName = System.currentTimeMillis() + ".jpg";
		// 创建图片文件的缓存文件夹
		if (picPath == null) {
            picPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"pic_caches";
		}
		File fPath = new File(picPath);
		boolean checkSDcard=SelectImageUtils.checkSDcard(mContext);
		
		// mkdirs returns false when the folder already exists, so the log line appears only on
		// first creation; the SD-card check only gates the attempt.
		if (checkSDcard && fPath.mkdirs()) {
			Log.d("makeDirs=====", "成功创建文件夹：" + fPath.getAbsolutePath());
		}
		
		mCameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image straight to picPath/picName, which is why
				// onActivityResult reads the file and not the result intent for this request.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath, picName)));
				startActivityForResult(intent, PHOTO_CAMERA);
				pop.dismiss();
				layout_popup.clearAnimation();
			}
		});
		mPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_PICK);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				layout_popup.clearAnimation();
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				layout_popup.clearAnimation();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two avatar requests with RESULT_OK are handled; a cancelled pick or capture
		// changes nothing.
		if ((requestCode == PHOTO_CAMERA || requestCode == PHOTO_PICK) && resultCode == RESULT_OK) {
			try {
				// A gallery pick is copied into the same cache path as a camera shot so the steps
				// after this block treat both sources alike.
				if (requestCode == PHOTO_PICK && data != null) {
					Uri uri = data.getData();	
					//获取文件路径
					String path = SelectImageUtils.getImagePath(mContext, uri);
					//复制文件
					SelectImageUtils.copyPic(path, picPath + File.separator + picName);
				}
				// Compresses, saves over the same path, uploads, and only then previews the
				// bitmap; an exception in any step skips the rest, so the preview changes only
				// after the upload has been started.
				String path = picPath + File.separator + picName;
				Bitmap bitmap = SelectImageUtils.compressForScaleFromPath(path);
				File file =SelectImageUtils.saveFile(bitmap, path);			
				uploadPhoto(file);
				mHeadImg.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped here, before any dialog, popup or screen can open twice.
		if(Utils.isFastClick()){
			return;
		}
		Intent intent = null;		
		switch (v.getId()) {
		case R.id.back_btn:		
			finish();			
			break;				
		case R.id.user_photo_layout:/* 选择头像 */
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;				
		case R.id.status_layout:
			// needToCompleteInfo is set by showUserInfo, by an incomplete stylist profile, or by
			// status 3; otherwise the row does nothing.
			if(needToCompleteInfo){
				intent = new Intent();				
				if(stylist != null && isStylist){
					// A stylist in status 3 goes to CheckReasonActivity, any other stylist to
					// WriteDetailInfoActivity, both with the whole Stylist serialized into the
					// bundle.
					if(stylist.is_check==3){//审核不通过，跳转到查看原因界面
						intent.setClass(mContext, CheckReasonActivity.class);
					}else{
						intent.setClass(mContext, WriteDetailInfoActivity.class);
					}				
					Bundle bundle = new Bundle();
					bundle.putSerializable("stylist", stylist);
					intent.putExtras(bundle);
				}else{
					intent.setClass(mContext, WriteDetailInfoActivity.class);
					intent.putExtra("real_name", mRealName.getText().toString());
					intent.putExtra("nick", mNick.getText().toString());
					intent.putExtra("email", mEmail.getText().toString());
				}				
				// Every path from this screen opens the detail form in non-registration mode.
				intent.putExtra("isRegister", false);
				startActivity(intent);
			}					
			break;
		case R.id.nick_layout:/*修改昵称*/
			intent = new Intent(mContext, ModifyNickActivity.class);
			// stylist.nick stays current through the MODIFY_NAME receiver, so repeated edits start
			// from the latest name.
			intent.putExtra("stylist_name", stylist.nick);
			startActivity(intent);
			break;
			
		case R.id.address_layout:
			intent = new Intent(mContext, ModifyAddressActivity.class);
			intent.putExtra("stylist_address", stylist.address);
			startActivity(intent);
			break;	
			
		case R.id.introduction:/*跳到个人简介编辑界面*/
			intent = new Intent(mContext, PersonalIntroductionActivity.class);
			intent.putExtra("isModify", true);
			intent.putExtra("stylist_intro", stylist.intro);
			startActivity(intent);
			break;

		case R.id.login_psw_btn:/* 修改登陆密码 */
			intent = new Intent(mContext, ModifyPasswordActivity.class);
			// The mobile number comes from the displayed text, trimmed, so it is empty if the
			// profile has not loaded yet.
			intent.putExtra("mobile", mMobileNum.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	
	}
	
	/** 获取化妆师个人资料 */
	private void getStylistInfo(){
		String path="http://203.0.113.1/open/api?method=mall.stylist.getInfo";		
		
		// The outcome is judged by substring matches on the raw JSON, not by parsing: the
		// error_response false marker means success, the escaped marker triggers Utils.autoLogin
		// followed by a fresh request, and anything else shows the parsed error message.
		AsyncHttpClientUtils.get(mContext, path, new AsyncHttpResponseHandler() {	
			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				try {
					// UTF-8 is a charset every Java platform supports, so the
					// UnsupportedEncodingException branch exists only to satisfy the compiler.
					String json=new String(bytes,"UTF-8");	
					System.out.println("化妆师信息：："+json);
					if(json.contains("\"error_response\":false")){
						showStylistInfo(json);
					}else if(json.contains("\\u672a\\u767b\\u5f55")){
						Utils.autoLogin(PersonalInfoActivity.this);
						getStylistInfo();
					}else{
						mProgressBar.setVisibility(View.GONE);
						String errorMessage = JsonParseUtil.getErrorMessage(json);
						ToastUtil.setMessage(mContext, errorMessage);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statuCode, Header[] header, byte[] bytes,
					Throwable e) {
				// A network failure only prints the stack trace; no toast is shown and the
				// progress bar is left as it was.
				e.printStackTrace();
			}
		});
	}
	
	/** 获取用户个人资料 */
	private void getUserInfo(){
		String path="http://203.0.113.1/open/api?method=mall.user.profile.get";
		// Same response handling as getStylistInfo, but a success renders through showUserInfo and
		// a retry re-calls this method.
		AsyncHttpClientUtils.get(mContext, path, new AsyncHttpResponseHandler() {	
			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				try {
					String json=new String(bytes,"UTF-8");	
					System.out.println("用户信息：："+json);		
					if(json.contains("\"error_response\":false")){
						showUserInfo(json);
					}else if(json.contains("\\u672a\\u767b\\u5f55")){
						Utils.autoLogin(PersonalInfoActivity.this);
						getUserInfo();
					}else{
						mProgressBar.setVisibility(View.GONE);
						String errorMessage = JsonParseUtil.getErrorMessage(json);
						ToastUtil.setMessage(mContext, errorMessage);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statuCode, Header[] header, byte[] bytes,
					Throwable e) {
				e.printStackTrace();
			}
		});
	}
	
	/** 显示用户信息界面 */
	private void showUserInfo(String json) throws JSONException{
		mProgressBar.setVisibility(View.GONE);
		Gson gson=new Gson();
		UserInfoResult result=gson.fromJson(json, UserInfoResult.class);
		User user=result.response;		
		
		mMobileNum.setText(user.mobile);//手机号
		mNick.setText(user.nick);
		if(TextUtils.isEmpty(user.real_name)){
			mRealName.setText(user.user_name);	
		}else{
			mRealName.setText(user.real_name);	
		}
		
		mEmail.setText(user.email);	
		mAddress.setText(user.address);		
			
		String userImg="http://203.0.113.1/upload"+user.avatar;		
		ImageLoader.getInstance().displayImage(userImg,mHeadImg, LoadImageUtil.getOptionsForSmallImg(mContext));
		mCheckStatus.setText("完善资料，申请成为化妆师");	
		mCheckStatus.setTextColor(0xFFE56A8D);	
		mStatusNextBtn.setVisibility(View.VISIBLE);/* 显示审核状态右剪头 */
		needToCompleteInfo = true;
	}
	
	/** 显示化妆师个人信息 */
	private void showStylistInfo(String json) throws JSONException{
		mProgressBar.setVisibility(View.GONE);
		Gson gson=new Gson();
		StylistInfoResultOfJson result=gson.fromJson(json, StylistInfoResultOfJson.class);
		stylist=result.response;	
		if(TextUtils.isEmpty(stylist.email)|| TextUtils.isEmpty(stylist.address) || 
				TextUtils.isEmpty(stylist.mobile) || TextUtils.isEmpty(stylist.intro)){
			mBackBtn.setVisibility(View.GONE);
			mCheckStatus.setText("完善资料，申请成为化妆师");	
			mCheckStatus.setTextColor(0xFFE56A8D);	
			mStatusNextBtn.setVisibility(View.VISIBLE);/* 显示审核状态右剪头 */
			needToCompleteInfo = true;
		}else{
			mStatusNextBtn.setVisibility(View.GONE);
			needToCompleteInfo = false;	
			checkStatus=stylist.is_check;
			showStatus(checkStatus);
		}
		if(stylist.type!=null){
			mStylistType.setText(Utils.getStylistType(stylist.type));// 化妆师类型
		}
		
		if(stylist.level != null){
			mGrade.setText(Utils.getStylistLevel(stylist.level)); // 等级
		}
		
		mMobileNum.setText(stylist.mobile); // 手机号
		mEmail.setText(stylist.email);    // 邮箱
		mAddress.setText(stylist.address);  // 地址
		mRealName.setText(stylist.real_name); // 真实姓名
		mNick.setText(stylist.nick);		 // 昵称
		
		
		ImageLoader.getInstance().displayImage(stylist.user_img,mHeadImg, LoadImageUtil.getOptionsForSmallImg(mContext));
		if (stylist.sex == 1) {
			mSex.setText("男");
		} else {
			mSex.setText("女");
		}		
	}
	
	/**
	 * Status 1 only sets the text; 2 and 3 also hide the back button and disable the three edit
	 * rows; 3 additionally sets needToCompleteInfo so the status row opens CheckReasonActivity.
	 * Any other value leaves the row as it was.
	 */
	private void showStatus(int status){
		switch(status){
		case 1:
			mCheckStatus.setText("审核通过");	
			mCheckStatus.setTextColor(0xFF1755C8);	
			break;
		case 2:
			mCheckStatus.setText("审核中");	
			mCheckStatus.setTextColor(0xFFE56A8D);
			mBackBtn.setVisibility(View.GONE);
			mNickLayout.setClickable(false);
			mSelfIntroduction.setClickable(false);
			mAddressLayout.setClickable(false);
			break;
		case 3:
			needToCompleteInfo = true;
			mCheckStatus.setText("审核不通过，点击查看原因");	
			mCheckStatus.setTextColor(0xFFE56A8D);	
			mStatusNextBtn.setVisibility(View.VISIBLE);/* 显示审核状态右剪头 */
			mBackBtn.setVisibility(View.GONE);
			mNickLayout.setClickable(false);
			mSelfIntroduction.setClickable(false);
			mAddressLayout.setClickable(false);
			break;
		default:
			break;
		}
	}
	
	/** 上传图片 */
	private void uploadPhoto(File file) throws Exception {
		// A missing or zero-length file returns silently without a request or a toast.
		if (!file.exists() || file.length() <= 0) {
			return;
		}	
		String path = "http://203.0.113.1/open/api?method=mall.image.upload";
		
		RequestParams params = new RequestParams();
		if (isStylist) {
			params.put("type", "stylist");
		}else {
			params.put("type", "user");
		}
		// The upload is sent as multipart parameters: the account type, the stored id, the file
		// itself and a token field of false.
		params.put("id", id);
		params.put("file", file);
		params.put("token", false);
		AsyncHttpClientUtils.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				try {
					String json=new String(bytes,"UTF-8");			
					// Success is recognised only by the status ok substring; a 2xx reply without
					// it shows nothing. The UPLOAD_PHOTO broadcast is not among the actions this
					// activity's own receiver listens for.
					if(json.contains("\"status\":\"ok\"")){
						// 已成功上传头像,需要重新获取化妆师资料
						Intent intent=new Intent("com.ellano.stylist.UPLOAD_PHOTO");
						intent.putExtra("uploadPhotoSuccess", true);
						sendBroadcast(intent);
						ToastUtil.setMessage(mContext, "头像上传成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			@Override
			public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable e) {
				e.printStackTrace();
				ToastUtil.setMessage(mContext, "头像上传失败");
			}
		});
	}	
	
	/** 退出*/
	private void logout(){
		// Nothing is sent until the positive button is tapped; any successful HTTP response then
		// counts as logged out, whatever its body.
		final String path="http://203.0.113.1/open/api?method=mall.user.logout";		
		new CustomDialog.Builder(mContext).setMessage("是否确定退出？")
		.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AsyncHttpClientUtils.get(path, new AsyncHttpResponseHandler() {				
							@Override
							public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
								logoutSuccess();
							}
							@Override
							public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable e) {				
								ToastUtil.setMessage(mContext, "退出失败");
							}
						});	
					}
				}).setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();	
	}
	
	/**
	 * Resets the push alias to "0", cancels this context's pending requests, then wipes the stored
	 * preferences. The mobile number is read before the clear and written back afterwards so the
	 * login screen can keep it. The same editor is reused after its first commit for that second
	 * write.
	 */
	private void logoutSuccess(){
		//退出打推送tag置为0
		PushSet pushSet=new PushSet(this);
		pushSet.setAlias("0");
        
		AsyncHttpClientUtils.cancelRequests(mContext, true);
		//清除登陆信息
		SharedPreferences spf = getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
		String mobile=spf.getString("mobile", "");
		SharedPreferences.Editor editor = spf.edit();
		editor.clear().commit();	
		editor.putString("mobile", mobile);
		editor.commit();
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Timestamps for the press-back-twice-to-exit rule in onKeyDown.
	 */
	private long lastClickTime=0;
	private long currentTime=0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Only the first back press counts; a held key's auto-repeats do nothing, and all other
		// keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// A plain user must press back twice within 2000 ms to exit, for example a press at 0
			// ms shows the toast and one at 1500 ms exits, while one at 2500 ms shows the toast
			// again and restarts the window.
			if(!isStylist){
				currentTime = System.currentTimeMillis();
				if (currentTime - lastClickTime < 2000) {
					EllanoApplication.getInstance().exit();
					return true;
				} else {
					ToastUtil.setMessage(this,
							"再按一次退出程序");
					lastClickTime = currentTime;
				}
				return false;
			}else{
				// A stylist in status 2 or 3, including the default 2 before a complete profile
				// loads, falls through to the same double-press exit; any other status simply
				// closes this screen.
				if(checkStatus==2 || checkStatus==3){
					
				}else{
					finish();
					return true;	
				}			
			}
			
			currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime < 2000) {
				EllanoApplication.getInstance().exit();
				return true;
			} else {
				ToastUtil.setMessage(this,
						"再按一次退出程序");
				lastClickTime = currentTime;
			}
		}		
		return false;
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in initView.
		unregisterReceiver(receiver);
	}	
		
}
