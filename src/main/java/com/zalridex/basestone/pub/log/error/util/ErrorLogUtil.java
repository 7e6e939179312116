/*
 * Hands a throwable to ACRA's error reporter as a report, optionally with custom fields set just
 * for that one report. The three static methods are synchronized on the class, so a concurrent
 * call through this class waits and never sees another call's custom fields.
 */
package com.zalridex.basestone.pub.log.error.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * 错误日志上报工具
 * <b>
 <br>1.提供一般错误上报</br>
 <br>2.允许打入自定义内容</br>
 </b>
 */
public class ErrorLogUtil {

    /**
     * 错误上报
     */
    public synchronized static void log(
            @Nullable Throwable throwableToReport) {

        ACRA.getErrorReporter().handleException(throwableToReport);
    }

    /**
     * 错误上报
     */
    public synchronized static void log(
            @Nullable Throwable throwableToReport,
            @NonNull String key,String value) {
        //定制好需要打入的字段
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.putCustomData(key,value);
        // The key is removed only after handleException returns, so the field is in place while
        // the report is built.
        errorReporter.handleException(throwableToReport);
        //使用后移除掉
        errorReporter.removeCustomData(key);
    }

    /**
     * 错误上报
     * @param keyValue 如增添多个字段，请使用key值做唯一性，避免出现歧义
     */
    public synchronized static void log(
            @Nullable Throwable throwableToReport,
            @NonNull Map<String,String> keyValue) {
        //定制好需要打入的字段
        ErrorReporter errorReporter = ACRA.getErrorReporter();
        // Every entry is put before the single handleException call, so all of them go into one
        // report and are removed together afterwards.
        for (String key:keyValue.keySet()){
            errorReporter.putCustomData(key,keyValue.get(key));
        }
        errorReporter.handleException(throwableToReport);
        //使用后移除掉
        for (String key:keyValue.keySet()){
            errorReporter.removeCustomData(key);
        }
    }
}
