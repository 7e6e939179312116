/*
 * Application base that sets up utilities and ACRA crash reporting in attachBaseContext, then
 * initializes DBFlow in onCreate. ACRA's separate sender process skips the database setup.
 */
package com.zalridex.basestone;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalridex.basestone.pub.log.error.sender.ErrorReportSenderFactory;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.ConfigurationBuilder;

public abstract class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both steps run in attachBaseContext, so they are ready before onCreate and before any
        // content provider starts. Subclasses can override initUtil and the ACRA builder.
        initUtil();
        ACRA.init(this, getAcraConfigurationBuilder());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA sends reports from its own process; returning here keeps that process from
        // initializing the database.
        if (ACRA.isACRASenderServiceProcess()) {
            return;
        }
        FlowManager.init(this);
    }

    protected void initUtil() {
        Utils.init(this);
        LogUtils.getConfig()
                .setBorderSwitch(false);
        ToastUtils.getDefaultMaker().setBgColor(getResources().getColor(R.color.toastBackgroundColor));
    }

    protected ConfigurationBuilder getAcraConfigurationBuilder() {
        // Reports go through ErrorReportSenderFactory. The device id is included, while file path,
        // product, user email and shared preferences are left out.
        ConfigurationBuilder builder = new ConfigurationBuilder(this)
                .setReportSenderFactoryClasses(ErrorReportSenderFactory.class)
                .setConnectionTimeout(15)
                .setReportField(ReportField.DEVICE_ID, true)
                .setReportField(ReportField.FILE_PATH, false)
                .setReportField(ReportField.PRODUCT, false)
                .setReportField(ReportField.USER_EMAIL, false)
                .setReportField(ReportField.SHARED_PREFERENCES, false);
        return builder;
    }
}
