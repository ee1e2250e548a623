/*
 * Shows a bottom-anchored, screen-wide sheet with camera, album and cancel choices and reports the
 * chosen one through SelectImgDialogListener. Each getInstance call creates and shows a new
 * dialog. onCreate inflates the layout, sizes the window and wires all three choices to onClick,
 * which calls the listener and then dismisses.
 */
package com.sylero.evidence.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sylero.evidence.R;

public class SelectImgDialog extends Dialog implements View.OnClickListener {
    private WindowManager windowManager;
    private SelectImgDialogListener listener;

    /**
     * 创建并显示dialog对象
     */
    public static SelectImgDialog getInstance(Activity context) {//对接Activity
        // The one-argument form uses the Activity itself as listener when it implements the
        // interface; otherwise listener stays null and the choices only close the dialog.
        SelectImgDialogListener listener = null;
        if (context instanceof SelectImgDialogListener) {
            listener = (SelectImgDialogListener) context;
        }
        SelectImgDialog dialog = new SelectImgDialog(context, listener);
        dialog.show();
        return dialog;
    }

    public static SelectImgDialog getInstance(Activity context, SelectImgDialogListener listener) {
        SelectImgDialog dialog = new SelectImgDialog(context, listener);
        dialog.show();
        return dialog;
    }

    public SelectImgDialog(Context context, SelectImgDialogListener listener) {
        super(context);
        this.listener = listener;
        // This constructor requires an Activity as context, since the cast throws
        // ClassCastException for any other Context.
        windowManager = ((Activity) context).getWindowManager();
        getWindow().setWindowAnimations(R.style.dialogstyle_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统的windowTitle
        setContentView(R.layout.dialog_select_img);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        Point p = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(p);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Stretches the window to the full display width; with Gravity.BOTTOM it sits along the
        // screen's bottom edge.
        params.width = p.x;
        onWindowAttributesChanged(params);
        getWindow().setAttributes(params);
        findViewById(R.id.dialog_select_img_camera).setOnClickListener(this);// 相机
        findViewById(R.id.dialog_select_img_cancel).setOnClickListener(this);// 取消
        findViewById(R.id.dialog_select_img_photo).setOnClickListener(this);// 相册
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_select_img_camera) {
            if (listener != null) {
                listener.getImgForCamera();
            }
        } else if (id == R.id.dialog_select_img_photo) {
            if (listener != null) {
                listener.getImgForPhoto();
            }
        }
        // Reached for every click, so cancel, camera and album all close the dialog; camera and
        // album notify the listener first.
        dismiss();
    }

    public interface SelectImgDialogListener {
        void getImgForCamera();

        void getImgForPhoto();

        void selectDetailImg(int position);
    }

}
