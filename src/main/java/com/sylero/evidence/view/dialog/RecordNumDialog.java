/*
 * Shows a full-width, title-less dialog with one text field and a confirm view, and hands the
 * trimmed text to a listener. getInstance stores the listener in a static field, then builds and
 * shows the dialog. The click handler reads that static listener, so the callback it reaches is
 * whichever listener was passed most recently.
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
import android.widget.EditText;
import android.widget.TextView;

import com.sylero.evidence.R;

public class RecordNumDialog extends Dialog implements View.OnClickListener {
    private WindowManager windowManager;
    /**
     * Both statics are replaced by every getInstance call, so the listener is shared.
     */
    private static RecordNumDialog dialog;
    private static recordNumListener recordNumListener;
    private EditText dialog_num_et;

    /**
     * 创建并显示dialog对象
     */
    public static RecordNumDialog getInstance(Activity context, recordNumListener listener) {
        RecordNumDialog.recordNumListener = listener;
        dialog = new RecordNumDialog(context);
        dialog.show();
        return dialog;
    }

    public RecordNumDialog(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException; the
        // window manager is kept so onCreate can measure the screen.
        windowManager = ((Activity) context).getWindowManager();
        getWindow().setWindowAnimations(R.style.dialogstyle_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统的windowTitle
        setContentView(R.layout.dialog_record_num);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        Point p = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(p);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is set to the display width in pixels, e.g. a 1080 px wide screen gives a 1080 px
        // wide dialog; the height is left unchanged.
        params.width = p.x;

        onWindowAttributesChanged(params);

        getWindow().setAttributes(params);
        initView();
    }

    private void initView() {
        dialog_num_et = findViewById(R.id.dialog_num_et);
        TextView dialog_tv = findViewById(R.id.dialog_tv);
        dialog_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_tv) {
            // Without a listener the click does nothing and the dialog stays open; with one, the
            // text is trimmed and passed on, then the dialog is dismissed.
            if (recordNumListener != null) {
                recordNumListener.getRecordNum(dialog_num_et.getText().toString().trim());
                dismiss();
            }
        }
    }

    public interface recordNumListener {
        void getRecordNum(String recordNum);
    }

}
