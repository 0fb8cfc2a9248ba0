/*
 * Opens the xUtils database "sport.db", which UploadSportUtil queries for PartSport and
 * SportNodeInfo rows.
 */
package com.talriza.watchbase.service.sportservice.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 运动数据库
 */
public class SportDBHelper {
    public static DbUtils init(Context context) {
        return DbUtils.create(context, "sport.db");
    }
}
