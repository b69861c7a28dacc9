/*
 * Serializable portfolio entry with a description and a picture URL.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

/**
 * 作品集
 */
public class WorkCases implements Serializable{
    public String desc;
    public String pic_url;

}
