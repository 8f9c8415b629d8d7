package com.pelranix.autoupdate_library;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * constant
 */
public class Constants {


    //日志标签
    static final String TAG = "UpdateChecker";
    //版本号名称
    static final String APK_VERSION_CODE = "versionCode";
    //apk 下载地址
    static final String APK_DOWNLOAD_URL = "url";
    //相关更新内容
    static final String APK_UPDATE_CONTENT = "updateMessage";
    //Required
    static final String UPDATE_REQUIRED = "required";
    //提示类型
    static final int TYPE_DIALOG = 1;
    //通知栏
    static final int TYPE_NOTIFICATION = 2;
    //check if update is required
    static final int TYPE_REQUIRED = 3;

    /**
     * give the value of the APK_UPDATE_URL
     */
    public static String UPDATE_URL = "";

    public static WeakReference<Context> CONTEXT;
}
