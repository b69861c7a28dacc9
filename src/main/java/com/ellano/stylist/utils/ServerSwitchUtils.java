/*
 * Holds three server URLs in static fields that stay null until switchServer runs. OFFICIAL
 * selects the official set and every other value, such as TEST or 0, selects the test set. The
 * fields are not final, so each call overwrites all three.
 */
package com.ellano.stylist.utils;

/**
 * 请求服务器的地址
 */

public class ServerSwitchUtils {

    /**
     * 主域名
     */
    public static String MAIN_URL;

    /**
     * 推送
     */
    public static String MON_SET_DEVICEID;

    /**
     * Version update
     */
    public static String GET_APP_VERSION;


    //正式服
    public final static int OFFICIAL = 1;
    //测试服
    public final static int TEST = 2;


    /**
     * 切换服务器
     * @param server  1正式服，其它为测试服
     */
    public static void switchServer(int server){
        if(server == OFFICIAL){
            switchOfficial();
        }else{
            switchTest();
        }
    }

    /**
     * 切换到test服务
     */
    private static void switchTest() {

        // Each switch method sets all three fields together, so they always point at the same
        // environment.
        MAIN_URL = "http://test.example/" ;
        MON_SET_DEVICEID = "http://api-test.example/mon/mon_set_deviceid" ;
        GET_APP_VERSION = "http://crm-test.example/upload/mys-app.json" ;
    }

    /**
     * 切换到正式服务器
     */
    private static void switchOfficial() {
        MAIN_URL = "http://www.example/" ;
        MON_SET_DEVICEID = "http://api.example/mon/mon_set_deviceid" ;
        GET_APP_VERSION = "http://crm.example/upload/mys-app.json" ;
    }
}
