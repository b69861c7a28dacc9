/*
 * Holds one version-update record: a version string v, a forced_update flag whose values are named
 * in UpdateType, and a list of Update entries, each carrying title, description, url and code.
 * Both classes override toString to print every field.
 */
package com.ellano.stylist.bean;

import java.util.ArrayList;

/**
 * 版本更新的实体
 */

public class AppUPdate {

    public String v;
    public int forced_update;
    public ArrayList<Update> list;

    @Override
    public String toString() {
        return "AppUPdate{" +
                "v='" + v + '\'' +
                ", list=" + list +
                ", forced_update=" + forced_update +
                '}';
    }

    /**
     * forced_update 不同值对应的意义
     * 0 非强制更新
     * 1 强制更新
     */
    public static class UpdateType {
        public static final int NORMAL = 0;
        public static final int FORCED = 1;
    }

    /**
     * Update is an inner, non-static class, so creating one outside AppUPdate needs an enclosing
     * AppUPdate instance.
     */
    public class Update {
        public String title;
        public String description;
        public String url;
        public String code;

        @Override
        public String toString() {
            return "Update{" +
                    "title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", url='" + url + '\'' +
                    ", code='" + code + '\'' +
                    '}';
        }
    }
}
