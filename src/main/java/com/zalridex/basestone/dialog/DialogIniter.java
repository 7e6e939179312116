/*
 * Hooks that restyle the loading, question and message builders. DialogHelper calls each one on
 * the builder it is about to show.
 */
package com.zalridex.basestone.dialog;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

public interface DialogIniter {

    void initLoadingDialog(@NonNull MaterialDialog.Builder builder);

    void initQuestionDialog(@NonNull MaterialDialog.Builder builder);

    void initMessageDialog(@NonNull MaterialDialog.Builder builder);

}
