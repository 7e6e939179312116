/*
 * Wraps a non-cancelable, indeterminate progress dialog. The MaterialDialog is built lazily on the
 * first show, so builder changes made before then take effect. Later shows reuse the same dialog
 * and only replace its text.
 */
package com.zalridex.basestone.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;

public class LoadingDialog {

    private MaterialDialog md;
    MaterialDialog.Builder builder;

    public LoadingDialog(@NonNull Context context) {

        this.builder = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .widgetColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .backgroundColor(0xA6000000)
                .cancelable(false);
    }

    public void show(@NonNull String content) {
        if (this.md == null) {
            // The dialog is built only once, so changes to the builder after this point have no
            // effect.
            this.md = this.builder.build();
            Window window = this.md.getWindow();
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            // This turns off dimming of the window behind the dialog.
            windowLayoutParams.dimAmount = 0.0f;
        }
        this.md.setContent(content);
        // The dialog is not shown twice; calling show again only updates its text.
        if (!this.md.isShowing()) {
            this.md.show();
        }
    }

    /**
     * hide keeps the dialog for reuse, while cancel dismisses it. DialogHelper uses only cancel
     * and then discards this object.
     */
    public void hide() {
        if (this.md != null) {
            this.md.hide();
        }
    }

    public void cancel() {
        if (this.md != null) {
            this.md.dismiss();
        }
    }

    public MaterialDialog.Builder getBuilder() {
        return builder;
    }

    public MaterialDialog getDialog() {
        return md;
    }
}
