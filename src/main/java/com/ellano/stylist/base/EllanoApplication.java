/*
 * Application object that runs first. It publishes itself through getInstance, picks the official
 * server, and initialises the global ImageLoader before any screen loads images. It also keeps
 * opened activities so that exit can finish them all at once.
 */
package com.ellano.stylist.base;

import android.app.Activity;
import android.app.Application;

import com.ellano.stylist.utils.ServerSwitchUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：选择服务器，初始化图片加载，记录打开的Activity以便退出程序
 */
public class EllanoApplication extends Application {

    /**
     * Null until onCreate runs; LocationUtil and NetworkUtils read their system services through
     * it.
     */
    private static EllanoApplication instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static EllanoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ServerSwitchUtils.switchServer(ServerSwitchUtils.OFFICIAL);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有Activity，退出程序
     */
    public void exit() {
        for (Activity activity : activityList) {
            // An activity added twice or already closing is skipped, so each one gets finish() at
            // most once here.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
