/*
 * Lists a stylist's service products as swipeable rows. Each row is a HorizontalScrollView whose
 * main layout is stretched to screen width, so a left swipe reveals the action buttons. statusFlag
 * chooses the action button: 0 hides it, 1 shows remove and sends action 2, and any other value
 * shows online and sends action 1. A tap posts the action to the server; on a success reply a
 * dialog appears, and once it is confirmed the row animates out and leaves the list. One touch
 * listener is shared by all rows and, together with mScrollView, keeps at most one row swiped
 * open.
 */
package com.ellano.stylist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.ProductDetailActivity;
import com.ellano.stylist.bean.Product;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.LoadImageUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.CustomDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 服务项目adapter
 */

public class ServiceProductAdapter extends BaseAdapter {
    private Context mContext;
    private FragmentActivity mActivity;
    /**
     * 0 means no action button, 1 means the product can be taken offline, and anything else means
     * it can be put online.
     */
    private int statusFlag;     // 区分适配器类型
    private ArrayList<Product> productList;

    private boolean isSuccess=false;
    // 滑动item
    private int mScreenWidth;   // 屏幕宽度
    /**
     * A single LayoutParams instance sized to the screen width is shared by every row's item
     * layout.
     */
    private LinearLayout.LayoutParams mParams;
    /**
     * One instance serves all rows; it finds the row through the ViewHolder stored in the clicked
     * button's tag.
     */
    private SlideButtonOnclickImpl mSlideOnclickImpl;   // 下线,删除按钮点击事件
    private ScrollViewScrollImpl mScrollImpl;

    /**
     * The context must be an Activity, because it is cast to Activity to read the display metrics.
     */
    public ServiceProductAdapter(Context context, ArrayList<Product> productList, FragmentActivity activity, int statusFlag){
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // For example, on a 1080 px wide screen each item layout becomes 1080 px wide, which
        // pushes the buttons past the right edge until the row is swiped.
        mScreenWidth = dm.widthPixels;
        mParams = new LinearLayout.LayoutParams(mScreenWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        mSlideOnclickImpl= new SlideButtonOnclickImpl();
        mScrollImpl = new ScrollViewScrollImpl();
        mContext = context;
        this.productList = productList;
        mActivity = activity;
        this.statusFlag = statusFlag;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The cast at the scrollView line requires list_item_service's root view to be a
            // HorizontalScrollView.
            convertView = View.inflate(mContext, R.layout.list_item_service, null);
            holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.mProductImg = (ImageView) convertView.findViewById(R.id.product_img);
            holder.mProductName = (TextView) convertView.findViewById(R.id.product_name);
            holder.mProductDuration = (TextView) convertView.findViewById(R.id.product_duration);
            holder.mProductPrice = (TextView) convertView.findViewById(R.id.product_price);
            // 滑动item------
            holder.scrollView = (HorizontalScrollView) convertView;
            holder.scrollView.setOnTouchListener(mScrollImpl);
            holder.mItemLayout.setLayoutParams(mParams);
            holder.setButton = (Button) convertView.findViewById(R.id.remove_btn);
            holder.setButton.setOnClickListener(mSlideOnclickImpl);
            holder.mDetailBtn = (Button) convertView.findViewById(R.id.open_btn);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored on every bind, since a recycled holder may now stand for a different position.
        holder.position = position;
        // 复用的item也要绑定当前位置
        holder.mDetailBtn.setOnClickListener(new DetailBtnClickListener(position));
        // 给每次点击按钮赋个position标签
        holder.setButton.setTag(holder);
        // Resets the scroll so a row recycled while swiped open appears closed at its new
        // position.
        holder.scrollView.scrollTo(0, 0);

        if (productList!=null && productList.size()!=0) {
            Product product = productList.get(position);

            // images is a comma-separated list of file names and must not be null. For
            // "a.jpg,b.jpg" the URL is URL_UPLOAD_IMAGE + "a.jpg".
            String imgUrl = Urls.URL_UPLOAD_IMAGE + product.images.split(",")[0];
            System.out.println("uplaod==="+imgUrl);
            ImageLoader.getInstance().displayImage(imgUrl, holder.mProductImg, LoadImageUtil.getOptionsForSmallImg(mContext));
            holder.mProductName.setText(product.name);

            holder.mProductDuration.setText("时常：" + product.duration + "分钟");
            holder.mProductPrice.setText("￥" + product.price + "元");
            // Visibility is set on every bind because recycled rows may carry a different state.
            if (statusFlag==0) {
                holder.setButton.setVisibility(View.GONE);
            }else if (statusFlag==1){
                holder.setButton.setVisibility(View.VISIBLE);
                holder.setButton.setText(R.string.remove);
            }else{
                holder.setButton.setVisibility(View.VISIBLE);
                holder.setButton.setText(R.string.online);
            }
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout mItemLayout;
        ImageView mProductImg;
        TextView mProductName, mProductDuration, mProductPrice;
        // 控制滑动的viewGroup(水平滚动视图)
        HorizontalScrollView scrollView;
        private int position;
        Button setButton,mDetailBtn;
    }

    /**
     * Replaces the list and the flag together, then redraws every row.
     */
    public void notifyDataSetChanged(ArrayList<Product> productList, int statusFlag){
        this.productList = productList;
        this.statusFlag = statusFlag;
        notifyDataSetChanged();
    }

    // 滑动item，始终保证横向移动
    public HorizontalScrollView mScrollView;

    /**
     * Posting runs pageScroll on the view's queue after the current touch event finishes.
     * FOCUS_LEFT snaps the row closed and FOCUS_RIGHT snaps it open.
     */
    public void scrollView(final HorizontalScrollView view, final int direction) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.pageScroll(direction);
            }
        });
    }

    // 触摸监听
    public boolean mLockOnTouch = false;

    /**
     * Turns a finished horizontal drag into a full open or close snap, and records the open row in
     * mScrollView.
     */
    private class ScrollViewScrollImpl implements View.OnTouchListener {

        /**
         * Shared by all rows, because one listener instance handles every row's touches.
         */
        private float startX = 0;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startX = event.getX();
                    // If any row is open, a touch down anywhere closes it and consumes the event,
                    // so that gesture neither scrolls nor clicks.
                    if (mScrollView != null) {
                        scrollView(mScrollView, View.FOCUS_LEFT);
                        mScrollView = null;
                        mLockOnTouch = true;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    HorizontalScrollView view = (HorizontalScrollView) v;
                    // A row opens only when the finger ends more than 50 px left of where it went
                    // down. Down at 400 and up at 320 opens the row (400 > 370); up at 360 snaps
                    // it shut (400 > 410 is false).
                    if (startX > (event.getX() + 50)) {
                        startX = 0;
                        scrollView(view, View.FOCUS_RIGHT);
                        mScrollView = view;
                    } else {
                        scrollView(view, View.FOCUS_LEFT);
                    }
                    break;
                }
            }
            // Returning false lets the HorizontalScrollView process the drag itself; the snap is
            // layered on top of that.
            return false;
        }
    }
    // 点击执行动画并把数据删除
    private void setAnimation(final ViewHolder holder) {
        // 执行弹框动画并刷新界面
        final Animation animation = AnimationUtils.loadAnimation(
                mContext, R.anim.anim_item_itinerary_set);
        holder.scrollView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // holder.position is read when the animation ends and removes the entry at that
                // index.
                productList.remove(holder.position);
                notifyDataSetChanged(productList, statusFlag);
                System.out.println("hahaha");
            }
        });
    }

    private class SlideButtonOnclickImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The product is looked up by the position stored in the holder during the latest
            // bind.
            int productId = productList.get(holder.position).id;
            String stylistId = Utils.getUserId(mActivity);
            // 从按钮tag即可拿到其位置 所以按钮可服用
            if (statusFlag==1) {
                // Remove mode sends action 2; online mode sends action 1.
                addOrRemoveService(productId,stylistId,2,holder);
            }else{
                addOrRemoveService(productId,stylistId,1,holder);
            }
        }
    }
    // 添加或者删减服务种类
    private boolean addOrRemoveService(final int productId, final String stylistId, final int action, final ViewHolder holder){
        // Sends product_id, stylist_id and action as POST parameters; the request runs
        // asynchronously.
        String url = Urls.URL_POST_STYLIST_ADD_REMOVE_WORK;
        RequestParams params = new RequestParams();
        params.put("product_id",productId);
        params.put("stylist_id",stylistId);
        params.put("action",action);
        AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String json = new String(bytes, "UTF-8");
                    final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    // Success is detected by a substring match on the raw JSON, so it depends on
                    // the exact text "\"error_response\":false" with no space after the colon.
                    if (json.contains("\"error_response\":false")){
                        if (statusFlag == 1){
                            builder.setMessage("下线成功！");
                            }
                        else{
                            builder.setMessage("上线成功！");
                        }

                        // The row is removed from the list only after the user confirms the
                        // dialog.
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setAnimation(holder);
                                    }
                                }).create().show();

                    }else if (json.contains("\\u672a\\u767b\\u5f55")){
                        // After autoLogin, the same request is sent again with unchanged arguments
                        // and the same holder.
                        Utils.autoLogin(mActivity);
                        addOrRemoveService(productId,stylistId,action,holder);
                    }
                } catch (Exception e) {
                    // For any other reply, or a decoding error, no dialog appears and the row
                    // stays in the list.
                    e.printStackTrace();
                }
            }

            // A failed request leaves the list and the row unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
        return isSuccess;
    }

    /**
     * Captures the position at bind time; getView creates a new instance on every bind so recycled
     * rows open the right product.
     */
    public class DetailBtnClickListener implements View.OnClickListener{

        private int position;
        public DetailBtnClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int productId = productList.get(position).id;
            Intent intent = new Intent(mActivity, ProductDetailActivity.class);
            // The product id is passed to ProductDetailActivity as a string under the key
            // "productId".
            intent.putExtra("productId",String.valueOf(productId));
            mActivity.startActivity(intent);
        }


    }
}
