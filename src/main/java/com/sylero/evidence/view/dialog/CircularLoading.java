/*
 * Shows a modal loading dialog built from an inflated layout and closes it again; the image view
 * of the most recently shown dialog is kept in a static field that closing relies on.
 */
package com.sylero.evidence.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylero.evidence.R;

public class CircularLoading {
    /**
     * Overwritten by each showLoadDialog call, so it always refers to the last inflated loading
     * image.
     */
    private static ImageView loadImage;

    /**
     * 显示加载动画
     *
     * @param isTouch 是否可以按“返回键”取消Dialog
     */
    public static Dialog showLoadDialog(Context context, boolean isTouch) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.activity_circular_loading, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_bg);// 加载布局
        loadImage = v.findViewById(R.id.load_iv);
        Dialog loadingDialog = new Dialog(context, R.style.TransDialogStyle);
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(isTouch);// 是否可以按“返回键”消失
        loadingDialog.setCanceledOnTouchOutside(false);// 点击加载框以外的区域
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 关闭加载动画
     */
    public static void closeDialog(Dialog dialog) {
        // Does nothing for a null or already hidden dialog.
        if (dialog != null && dialog.isShowing()) {
            loadImage.setVisibility(View.VISIBLE);
            dialog.dismiss();
        }
    }
}
