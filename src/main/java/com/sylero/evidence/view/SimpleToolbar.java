/*
 * Toolbar subclass that inflates its own layout with a left text, a centred title, a right text
 * inside a container, a checkbox and a status-bar spacer. Every constructor ends in init, which
 * stores the context and tints the status bar when the context is an Activity, then inflates the
 * layout and looks up the child views. Public setters change the text, colour, drawables,
 * visibility and listeners of those views. The spacer stays as the layout defines it until
 * initState is called to show it and size it to the status bar height.
 */
package com.sylero.evidence.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.util.OtherUtils;

public class SimpleToolbar extends Toolbar {
    private LinearLayout ll_bar;
    private LinearLayout txt_right_ll;
    public TextView mTxtLeftTitle;
    public TextView mTxtMiddleTitle;
    public TextView mTxtRightTitle;
    public CheckBox mCheckbox;
    /**
     * Stays null unless the constructing context is an Activity; the default left-click handler in
     * setLeftTitleClickListener finishes it.
     */
    private Activity activity;

    public SimpleToolbar(Context context) {
        this(context, null);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if(context != null && context instanceof Activity){
            activity=(Activity)context;
            OtherUtils.setStatusBar(activity,true, R.color.color_fffd);
        }
        // Inflating with this toolbar as the root attaches the layout's children to it, so the
        // findViewById lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.layout_simple_toolbar, this);
        mTxtLeftTitle = findViewById(R.id.txt_left_title);
        mTxtMiddleTitle =  findViewById(R.id.txt_main_title);
        mTxtRightTitle = findViewById(R.id.txt_right_title);
        mCheckbox=findViewById(R.id.checkbox);
        txt_right_ll=findViewById(R.id.txt_right_ll);
        ll_bar=findViewById(R.id.ll_bar);
    }
    /**
     * Shows the spacer and sets its height to the status bar height so the bar's content begins
     * below that area; the cast requires ll_bar's parent in the layout to be a LinearLayout.
     */
    public void initState(){
        ll_bar.setVisibility(VISIBLE);
        int statusBarHeight=OtherUtils.getStatusBarHeight(EApplication.getContext());
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) ll_bar.getLayoutParams();
        layoutParams.height=statusBarHeight;
        ll_bar.setLayoutParams(layoutParams);
    }

    /**
     * Visibility arguments take View.VISIBLE, INVISIBLE or GONE, e.g. singleTitle("Settings",
     * VISIBLE, GONE, GONE); rightshow is applied to the right container, so it also hides whatever
     * that container holds.
     */
    public void singleTitle(String str,int leftshow,int rightshow,int checkboxshow){
        mTxtMiddleTitle.setText(str);
        mTxtLeftTitle.setVisibility(leftshow);
        txt_right_ll.setVisibility(rightshow);
        mCheckbox.setVisibility(checkboxshow);
    }

    /**
     * 中间标题
     */
    public void setMainTitleVisibility(int visibility) {
        mTxtMiddleTitle.setVisibility(visibility);
    }

    public void setMainTitle(String title) {
        // Sets the inherited Toolbar title to a single space so it shows no other text beside the
        // centred custom title.
        setTitle(" ");
        mTxtMiddleTitle.setText(title);
    }

    public void setMainTitleColor(@ColorInt int textColor) {
        mTxtMiddleTitle.setTextColor(textColor);
    }

    /**
     * 左边文本
     */
    public void setmTxtLeftTitleVisibility(int visibility) {
        mTxtLeftTitle.setVisibility(visibility);
    }

    public void setLeftTitleText(String title) {
        mTxtLeftTitle.setVisibility(View.VISIBLE);
        mTxtLeftTitle.setText(title);
    }

    public void setLeftTitleColor(@ColorInt int textColor) {
        mTxtLeftTitle.setTextColor(textColor);
    }

    public void setLeftTitleDrawable(@DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        // Drawables passed to setCompoundDrawables are drawn only with explicit bounds, so they
        // are given their minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTxtLeftTitle.setCompoundDrawables(drawable, null, null, null);
    }

    public void setLeftTitleClickListener(OnClickListener click) {
        // A null listener installs a default that finishes the Activity captured in init, acting
        // as a back button.
        if (click==null)
            mTxtLeftTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        else
            mTxtLeftTitle.setOnClickListener(click);
    }



    //右侧文本
    public void setRightTitleVisibility(int visibility) {
        txt_right_ll.setVisibility(visibility);
    }

    public void setRightTitleText(String title) {
        mTxtRightTitle.setText(title);
    }
    public void setRightTitleColor(@ColorInt int textColor) {
        mTxtRightTitle.setTextColor(textColor);
    }
    public void setRightTitleDrawable(@DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes on the right side of the right text, using the same bounds rule as the
        // left drawable.
        mTxtRightTitle.setCompoundDrawables(null, null, drawable, null);
    }
    public void setRightTitleClickListener(OnClickListener click) {
        // The listener is set on the container rather than the text, so the whole right area
        // responds to taps.
        txt_right_ll.setOnClickListener(click);
    }

    //checkbox
    public void setmCheckboxVisibility(int visibility) {
        mCheckbox.setVisibility(visibility);
    }
    public void setmCheckboxText( String title){
        mCheckbox.setText(title);
    }
    public String getmCheckboxText(){
        return mCheckbox.getText().toString().trim();
    }
    public void setmCheckboxColor(@ColorRes int colorId){
        // Unlike the other colour setters, this takes a colour resource id and resolves it through
        // the application context.
        mCheckbox.setTextColor(ContextCompat.getColor(EApplication.getContext(),colorId));
    }
    public void setmCheckboxClickListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener ){
        // The listener fires on changes to the checked state, not on plain clicks.
        mCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
