package com.pelbelia.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.pelbelia.common.R;

public class DialogUitl {

    public static Dialog getStringArrayDialog(Context context, Integer[] array, boolean dark, StringArrayDialogCallback callback) {
        String[] texts = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            texts[i] = context.getString(array[i]);
        }
        return new AlertDialog.Builder(context)
                .setItems(texts, (dialog, which) -> callback.onItemClick(texts[which], array[which]))
                .create();
    }

    public static Dialog loadingDialog(Context context) {
        return new AlertDialog.Builder(context).setView(new ProgressBar(context)).setMessage(R.string.loading)
                .setCancelable(false).create();
    }

    public static void showSimpleDialog3(Context context, String content, String confirmText, String cancelText, SimpleCallback callback) {
        new AlertDialog.Builder(context).setMessage(content)
                .setPositiveButton(confirmText, (dialog, which) -> callback.onConfirmClick((Dialog) dialog, content))
                .setNegativeButton(StringUtil.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText, null)
                .show();
    }

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }

    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String content);
    }
}
