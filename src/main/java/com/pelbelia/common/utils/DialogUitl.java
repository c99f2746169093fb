package com.pelbelia.common.utils;

// SKELETON: compile-only placeholder, to be replaced by the real class.
import android.app.Dialog;
import android.content.Context;

public class DialogUitl {

    public static Dialog getStringArrayDialog(Context context, Integer[] array, boolean dark, StringArrayDialogCallback callback) {
        return null;
    }

    public static Dialog loadingDialog(Context context) {
        return null;
    }

    public static void showSimpleDialog3(Context context, String content, String confirmText, String cancelText, SimpleCallback callback) {
    }

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }

    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String content);
    }
}
