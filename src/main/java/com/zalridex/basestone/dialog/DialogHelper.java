/*
 * Shows loading, message and question dialogs for one context, and keeps at most one loading
 * dialog alive per helper. A static DialogIniter, shared by all helpers, can restyle each builder
 * before its dialog is shown.
 */
package com.zalridex.basestone.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

public class DialogHelper {

    /**
     * Because this is static, setDialogIniter affects every helper and every later dialog; null
     * leaves the default styling.
     */
    private static DialogIniter dialogIniter;
    private Context context;
    private LoadingDialog loading;

    public DialogHelper(@NonNull Context context) {
        this.context = context;
    }

    public void showLoading(@NonNull String content) {
        // The previous loading dialog is dismissed before a fresh one is built, so repeated calls
        // do not stack dialogs.
        if (this.loading != null) {
            this.loading.cancel();
        }
        this.loading = new LoadingDialog(this.context);
        if (dialogIniter != null) {
            // This runs before show because LoadingDialog builds its dialog from this builder on
            // the first show.
            dialogIniter.initLoadingDialog(this.loading.getBuilder());
        }
        this.loading.show(content);
    }

    public void hideLoading() {
        if (this.loading != null) {
            this.loading.cancel();
            // The field is cleared so that a second hideLoading does nothing.
            this.loading = null;
        }
    }

    public MaterialDialog showMessageDialog(@NonNull String content, @NonNull SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MessageDialog
                .Builder(this.context)
                .content(content)
                .onNeutral(callback);
        if (dialogIniter != null) {
            dialogIniter.initMessageDialog(builder);
        }
        return builder.show();
    }

    public MaterialDialog showQuestionDialog(@NonNull String content, @NonNull SingleButtonCallback callback) {
        // onAny sends both buttons to one callback, which has to check the DialogAction it
        // receives.
        MaterialDialog.Builder builder = new QuestionDialog
                .Builder(this.context)
                .content(content)
                .onAny(callback);
        if (dialogIniter != null) {
            dialogIniter.initQuestionDialog(builder);
        }
        return builder.show();
    }

    public static void setDialogIniter(DialogIniter dialogIniter) {
        DialogHelper.dialogIniter = dialogIniter;
    }
}
