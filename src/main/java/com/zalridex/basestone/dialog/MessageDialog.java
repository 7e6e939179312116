/*
 * MaterialDialog subtype whose Builder presets a non-cancelable, centered dialog with a single
 * neutral button. Its build returns this subtype instead of a plain MaterialDialog.
 */
package com.zalridex.basestone.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDialog extends MaterialDialog {

    protected MessageDialog(Builder builder) {
        super(builder);
    }

    public static class Builder extends MaterialDialog.Builder {

        public Builder(@NonNull Context context) {
            super(context);
            // The defaults are set in the constructor, so later builder calls such as content or
            // onNeutral can still override them.
            this.cancelable(false)
                    .neutralText("确定")
                    .titleGravity(GravityEnum.CENTER)
                    .contentGravity(GravityEnum.CENTER)
                    .buttonsGravity(GravityEnum.CENTER)
                    .backgroundColor(Color.WHITE)
                    .buttonRippleColor(Color.WHITE)
                    .neutralColor(0xFF0084FF);
        }

        /**
         * This removes all three button labels, including the preset neutral one, which leaves a
         * dialog without buttons.
         */
        public Builder clearButtons() {
            this.positiveText(null)
                    .negativeText(null)
                    .neutralText(null);
            return this;
        }

        @UiThread
        @Override
        public MessageDialog build() {
            // Builder.show calls build, so DialogHelper's show path also produces this subtype.
            return new MessageDialog(this);
        }

    }
}
