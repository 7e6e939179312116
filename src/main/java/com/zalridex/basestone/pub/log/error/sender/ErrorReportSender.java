package com.zalridex.basestone.pub.log.error.sender;

import android.content.Context;
import android.support.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zalridex.basestone.api.service.ApiService;
import com.zalridex.basestone.pub.log.error.data.LogAppError;
import com.zalridex.basestone.rest.ServerResult;
import com.zalridex.basestone.rest.ServiceFactory;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * 崩溃日志发送器 将框架的CrashReportData 内容转换成LogAppError
 * */
public class ErrorReportSender implements ReportSender {


    /**
     * Context and config are accepted only to match the factory call and are not kept.
     */
    public ErrorReportSender(Context context,ACRAConfiguration config){

    }

    /**
     * The upload runs on the io scheduler and send waits for it to end: ACRA deletes the report once
     * send returns, so a failed upload is thrown as a ReportSenderException and the report is kept.
     */
    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent) throws ReportSenderException {
        TestObserver<ServerResult<String>> observer = ServiceFactory.getDafault().create(ApiService.class)
                .reportCrash(this.crashReportData2LogAppError(errorContent))
                .subscribeOn(Schedulers.io())
                .subscribeWith(new TestObserver<ServerResult<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("崩溃日志报送至服务失败");
                        super.onError(e);
                    }
                });
        if (!observer.awaitTerminalEvent() || observer.errorCount() > 0) {
            throw new ReportSenderException("崩溃日志报送至服务失败", observer.errorCount() > 0 ? observer.errors().get(0) : null);
        }
    }

    /**
     * Copies ACRA report fields one-to-one onto LogAppError. The numeric and boolean fields are
     * parsed here, so a missing or non-numeric value throws out of send.
     */
    private LogAppError crashReportData2LogAppError(CrashReportData errorContent){
        // ACRA 4.9.2's getProperty throws on a field it did not collect (no logcat, no phone-state
        // permission...), so such fields are read as null
        for (ReportField field : ReportField.values()) {
            if (!errorContent.containsKey(field)) {
                errorContent.putString(field, null);
            }
        }
        LogAppError logAppError=new LogAppError();
        logAppError.setId(errorContent.getProperty(ReportField.REPORT_ID));
        // Integer.parseInt throws NumberFormatException on null or non-numeric text.
        logAppError.setVersionCode(Integer.parseInt(errorContent.getProperty(ReportField.APP_VERSION_CODE)));
        logAppError.setVersionName(errorContent.getProperty(ReportField.APP_VERSION_NAME));
        logAppError.setPackageName(errorContent.getProperty(ReportField.PACKAGE_NAME));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The crash date and the app start date use the same format, so the two fields stay
        // comparable.
        Date crashDate = TimeUtils.string2Date(errorContent.getProperty(ReportField.USER_CRASH_DATE), format);
        logAppError.setCrashDate(TimeUtils.date2String(crashDate));
        logAppError.setStackTrace(errorContent.getProperty(ReportField.STACK_TRACE));
        logAppError.setLogcat(errorContent.getProperty(ReportField.LOGCAT));
        logAppError.setCustomData(errorContent.getProperty(ReportField.CUSTOM_DATA));
        logAppError.setDeviceId(errorContent.getProperty(ReportField.DEVICE_ID));
        logAppError.setAndroidVersion(errorContent.getProperty(ReportField.ANDROID_VERSION));
        logAppError.setBrand(errorContent.getProperty(ReportField.BRAND));
        logAppError.setModel(errorContent.getProperty(ReportField.PHONE_MODEL));
        logAppError.setBuild(errorContent.getProperty(ReportField.BUILD));
        // Long.parseLong throws NumberFormatException on a missing value, as do the available
        // memory size below and the version code above.
        logAppError.setTotalMemSize(Long.parseLong(errorContent.getProperty(ReportField.TOTAL_MEM_SIZE)));
        logAppError.setAvailableMemSize(Long.parseLong(errorContent.getProperty(ReportField.AVAILABLE_MEM_SIZE)));
        logAppError.setBuildConfig(errorContent.getProperty(ReportField.BUILD_CONFIG));
        logAppError.setInitialConfiguration(errorContent.getProperty(ReportField.INITIAL_CONFIGURATION));
        logAppError.setDisplay(errorContent.getProperty(ReportField.DISPLAY));
        Date startDate = TimeUtils.string2Date(errorContent.getProperty(ReportField.USER_APP_START_DATE), format);
        logAppError.setAppStartDate(TimeUtils.date2String(startDate));
        logAppError.setDumpsysMeminfo(errorContent.getProperty(ReportField.DUMPSYS_MEMINFO));
        // Only the exact string "true" marks the report as silent; ACRA leaves the field out of an
        // ordinary report.
        logAppError.setSilent("true".equals(errorContent.getProperty(ReportField.IS_SILENT)));
        logAppError.setInstallationId(errorContent.getProperty(ReportField.INSTALLATION_ID));
        logAppError.setDeviceFeatures(errorContent.getProperty(ReportField.DEVICE_FEATURES));
        logAppError.setEnvironment(errorContent.getProperty(ReportField.ENVIRONMENT));
        return logAppError;
    }


}
