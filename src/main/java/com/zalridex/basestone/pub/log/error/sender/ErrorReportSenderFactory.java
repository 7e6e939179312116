/*
 * Tells ACRA how to build its report sender: each create call returns a new ErrorReportSender, and
 * the context and configuration are passed straight to it.
 */
package com.zalridex.basestone.pub.log.error.sender;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class ErrorReportSenderFactory implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration config) {
        return new ErrorReportSender(context,config);
    }
}
