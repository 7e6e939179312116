/*
 * Configures the example app at start-up. It installs a default server contact on localhost:2011,
 * gives question and message dialogs one shared title, and registers a Station table sync task
 * with the shared synchronizer. Loading dialogs keep the builder's defaults.
 */
package com.zalridex.basestone.example;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalridex.basestone.BaseApplication;
import com.zalridex.basestone.context.AppContact;
import com.zalridex.basestone.dialog.DialogHelper;
import com.zalridex.basestone.dialog.DialogIniter;
import com.zalridex.basestone.pub.datasync.TableDataSynchronizer;
import com.zalridex.basestone.pub.datasync.task.TableDataSyncConfig;
import com.zalridex.basestone.pub.datasync.task.TableDataSyncTask;

public class ExampleApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContact contact = new AppContact();
        contact.setHost("localhost:2011");
        contact.setApiBaseUrl(contact.getServerUrl() + "/api/");
        AppContact.setDefaultContact(contact);
        DialogHelper.setDialogIniter(new DialogIniter() {
            @Override
            public void initLoadingDialog(@NonNull MaterialDialog.Builder builder) {
            }

            @Override
            public void initQuestionDialog(@NonNull MaterialDialog.Builder builder) {
                builder.title("提示");
            }

            @Override
            public void initMessageDialog(@NonNull MaterialDialog.Builder builder) {
                builder.title("提示");
            }
        });
        // The sync config is built from Station and the id property of its FlowManager model
        // adapter, so the registered task is tied to that table and column.
        TableDataSynchronizer.getInstance().addTask(new TableDataSyncTask(new TableDataSyncConfig(Station.class,
                FlowManager.getModelAdapter(Station.class).getProperty("id"))));
    }
}
