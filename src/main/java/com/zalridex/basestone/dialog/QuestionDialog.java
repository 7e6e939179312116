/*
 * MaterialDialog subtype for two-button questions. Its Builder presets a non-cancelable, centered
 * dialog whose positive and negative buttons share one color. Its build also resizes both buttons
 * so that each takes half of the dialog width.
 */
package com.zalridex.basestone.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class QuestionDialog extends MaterialDialog {

    protected QuestionDialog(Builder builder) {
        super(builder);
    }

    public static class Builder extends MaterialDialog.Builder {

        public Builder(@NonNull Context context) {
            super(context);
            // The defaults are set first, so a caller's later builder calls can override them.
            this.cancelable(false)
                    .positiveText("取消")
                    .negativeText("确定")
                    .titleGravity(GravityEnum.CENTER)
                    .contentGravity(GravityEnum.CENTER)
                    .buttonsGravity(GravityEnum.CENTER)
                    .backgroundColor(Color.WHITE)
                    .buttonRippleColor(Color.WHITE)
                    .negativeColor(0xFF0084FF)
                    .positiveColor(0xFF0084FF);
        }

        /**
         * This also clears the neutral label, although none is preset here, so the result has no
         * buttons at all.
         */
        public Builder clearButtons() {
            this.positiveText(null)
                    .negativeText(null)
                    .neutralText(null);
            return this;
        }

        @UiThread
        @Override
        public QuestionDialog build() {
            final QuestionDialog dialog = new QuestionDialog(this);
            // Split the dialog width evenly between the two buttons once laid out
            dialog.getView().post(new Runnable() {
                @Override
                public void run() {
                    // Integer halving rounds down. For example, a width of 601 gives 300 per
                    // button and leaves 1 pixel unused.
                    int w = dialog.getView().getWidth() / 2;
                    dialog.getActionButton(DialogAction.NEGATIVE)
                            .setWidth(w);
                    dialog.getActionButton(DialogAction.POSITIVE)
                            .setWidth(w);
                }
            });
            return dialog;
        }

    }
}
