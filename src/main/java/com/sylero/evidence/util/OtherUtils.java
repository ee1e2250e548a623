/*
 * Static helpers used across the app: formatting second counts as Chinese unit strings or clock
 * strings, setting up the status bar, copying the current row of a database cursor into evidence,
 * user, contact and message beans, producing a salted password hash, and checking for a secure
 * lock screen. The cursor mappers read only the columns present in the cursor, so one mapper
 * serves both full and partial projections. initState sizes a view to the height that
 * getStatusBarHeight finds, and netStatus turns a stored network type code into a label.
 */
package com.sylero.evidence.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.database.Contact_Filter;
import com.sylero.evidence.database.User;
import com.sylero.evidence.homepage.model.EmessageBean;
import com.sylero.evidence.homepage.model.EvidenceBean;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Helpers for time formatting, status-bar setup, mapping cursor rows to beans and the stored form
 * of a password.
 */
public class OtherUtils {

    /**
     * 得到时间差
     *
     * @param statTime
     * @param nowTime
     * @return
     */
    public static String getduration(Date statTime, Date nowTime) {
        String timeGap;
        // The millisecond difference is truncated to whole seconds, then split into hours, minutes
        // within the hour and seconds within the minute.
        int gap = (int) ((nowTime.getTime() - statTime.getTime()) / 1000);
        int hour = gap / 3600;
        int min = (gap / 60) % 60;
        int second = gap % 60;
        // Zero parts are left out: 3725 s gives 1小时2分5秒, 3600 s gives 1小时, and equal dates give an
        // empty string.
        String hourTemp = (hour == 0 ? "" : hour + "小时");
        String minTemp = (min == 0 ? "" : min + "分");
        String secondTemp = (second == 0 ? "" : second + "秒");
        timeGap = hourTemp + minTemp + secondTemp;
        return timeGap;
    }

    /**
     * 得到时间差
     *
     * @param duration
     * @return
     */
    public static String getduration(int duration) {
        String timeGap;
        // Same split as the Date overload, with duration already in seconds; 125 gives 2分5秒 and 0
        // gives an empty string.
        int second = duration % 60;
        int min = (duration / 60) % 60;
        int hour = duration / 3600;
        String hourTemp = (hour == 0 ? "" : hour + "小时");
        String minTemp = (min == 0 ? "" : min + "分");
        String secondTemp = (second == 0 ? "" : second + "秒");
        timeGap = hourTemp + minTemp + secondTemp;
        return timeGap;
    }

    public static String getTime(int second) {
        String result;
        // Under 60 seconds the result is 00:SS, under an hour MM:SS, otherwise HH:MM:SS, with the
        // branches below padding each part to two digits.
        if (second < 10) {
            result = "00:0" + second;

        } else if (second < 60) {
            result = "00:" + second;
        } else if (second < 3600) {
            // 60 - 3600
            int m = second / 60;
            // Example: 75 gives m = 1, s = 15 and the string 01:15.
            int s = second - m * 60;
            if (m < 10) {
                if (s < 10) {
                    result = "0" + m + ":0" + s;
                } else {
                    result = "0" + m + ":" + s;
                }
            } else {
                if (s < 10) {
                    result = m + ":0" + s;
                } else {
                    result = m + ":" + s;
                }
            }
        } else {
            // 大于 3600
            int h = second / 3600;
            int m = (second - h * 3600) / 60;
            // Example: 3725 gives h = 1, m = 2, s = 5 and the string 01:02:05; hours of 100 or
            // more print all their digits.
            int s = ((second - h * 3600) - m * 60);
            if (h < 10) {
                if (m < 10) {
                    if (s < 10) {
                        result = "0" + h + ":0" + m + ":0" + s;
                    } else {
                        result = "0" + h + ":0" + m + ":" + s;
                    }
                } else {
                    if (s < 10) {
                        result = "0" + h + ":" + m + ":0" + s;
                    } else {
                        result = "0" + h + ":" + m + ":" + s;
                    }
                }
            } else {
                if (m < 10) {
                    if (s < 10) {
                        result = h + ":0" + m + ":0" + s;
                    } else {
                        result = h + ":0" + m + ":" + s;
                    }
                } else {
                    if (s < 10) {
                        result = h + ":" + m + ":0" + s;
                    } else {
                        result = h + ":" + m + ":" + s;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int sbar = 0;
        try {
            // Reads the framework's internal dimen resource id for the status bar by reflection,
            // then resolves it to pixels for this context; any failure along the way is logged and
            // the method returns 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds an int resource id, which is read through its string form and parsed
            // back to an int.
            String id = field.get(obj).toString();
            x = Integer.parseInt(id);
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public static void setStatusBar(Activity mActivity, boolean isWhiteStatus, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //非全屏
            View decorView = mActivity.getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps the
            // insets fixed as system bars show and hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            if (isWhiteStatus) {
                // color is a color resource id, not an ARGB value, since it is resolved through
                // getResources().
                mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(color));
            } else {
                mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = mActivity.getWindow().getAttributes();
            // Only the flags field of the window attributes object is changed here.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android 6.0   设置白底黑字
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void initState(View view) {
        view.setVisibility(View.VISIBLE);
        // Uses the application context; if the lookup fails the height is 0 and the view gets no
        // height.
        int sbar = getStatusBarHeight(EApplication.getContext());
        // The view's layout params must be LinearLayout.LayoutParams, meaning its parent is a
        // LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = sbar;
        view.setLayoutParams(layoutParams);
    }

    public static String netStatus(int nettype) {
        // 0 maps to the cellular-network label and 1 to WiFi; any other value gives null, so
        // callers must handle null.
        switch (nettype) {
            case 0:
                return "移动蜂窝网络";
            case 1:
                return "WiFi";
        }
        return null;
    }

    public static EvidenceBean getEvidenceBean(Cursor c) {
        EvidenceBean evidenceBean = new EvidenceBean();
        // getColumnIndex returns -1 for a column absent from the cursor, so each field is set only
        // when its column is in the projection and otherwise keeps the bean's default. The cursor
        // must already be positioned on the row to read.
        if ((c.getColumnIndex("latitude") != -1))
            evidenceBean.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
        if ((c.getColumnIndex("longitude") != -1))
            evidenceBean.setLongitude(c.getDouble(c.getColumnIndex("longitude")));

        if ((c.getColumnIndex("time") != -1))
            evidenceBean.setTime(c.getLong(c.getColumnIndex("time")));

        if ((c.getColumnIndex("size") != -1))
            evidenceBean.setSize(c.getLong(c.getColumnIndex("size")));

        if ((c.getColumnIndex("evidenceid") != -1))
            evidenceBean.setEvidenceId(c.getString(c.getColumnIndex("evidenceid")));

        if ((c.getColumnIndex("echash") != -1))
            evidenceBean.setEcHash(c.getString(c.getColumnIndex("echash")));

        if ((c.getColumnIndex("frame") != -1))
            evidenceBean.setFrame(c.getString(c.getColumnIndex("frame")));

        if ((c.getColumnIndex("path") != -1))
            evidenceBean.setPath(c.getString(c.getColumnIndex("path")));

        if ((c.getColumnIndex("lasthash") != -1))
            evidenceBean.setLastHash(c.getString(c.getColumnIndex("lasthash")));

        if ((c.getColumnIndex("mark") != -1))
            evidenceBean.setMark(c.getString(c.getColumnIndex("mark")));

        if ((c.getColumnIndex("tag") != -1))
            evidenceBean.setTag(c.getString(c.getColumnIndex("tag")));

        if ((c.getColumnIndex("url") != -1))
            evidenceBean.setUrl(c.getString(c.getColumnIndex("url")));

        if ((c.getColumnIndex("duration") != -1))
            evidenceBean.setDuration(c.getInt(c.getColumnIndex("duration")));

        if ((c.getColumnIndex("pathimage") != -1))
            evidenceBean.setPathImage(c.getString(c.getColumnIndex("pathimage")));

        if ((c.getColumnIndex("devicetype") != -1))
            evidenceBean.setDeviceType(c.getString(c.getColumnIndex("devicetype")));

        if ((c.getColumnIndex("deviceversion") != -1))
            evidenceBean.setDeviceVersion(c.getString(c.getColumnIndex("deviceversion")));

        if ((c.getColumnIndex("nettype") != -1))
            evidenceBean.setNetType(c.getInt(c.getColumnIndex("nettype")));

        if ((c.getColumnIndex("userid") != -1))
            evidenceBean.setUserId(c.getInt(c.getColumnIndex("userid")));

        if ((c.getColumnIndex("id") != -1))
            evidenceBean.setId(c.getInt(c.getColumnIndex("id")));

        if ((c.getColumnIndex("organization") != -1))
            evidenceBean.setOrganization(c.getInt(c.getColumnIndex("organization")));

        if ((c.getColumnIndex("isselected") != -1))
            evidenceBean.setIsSelected(c.getInt(c.getColumnIndex("isselected")));

        if ((c.getColumnIndex("isaddcart") != -1))
            evidenceBean.setIsAddCart(c.getInt(c.getColumnIndex("isaddcart")));

        if ((c.getColumnIndex("isuploaded") != -1))
            evidenceBean.setIsUploaded(c.getInt(c.getColumnIndex("isuploaded")));

        if ((c.getColumnIndex("phoneno") != -1))
            evidenceBean.setPhoneNo(c.getString(c.getColumnIndex("phoneno")));

        if ((c.getColumnIndex("calltype") != -1))
            evidenceBean.setCallType(c.getInt(c.getColumnIndex("calltype")));

        if ((c.getColumnIndex("starttime") != -1))
            evidenceBean.setStartTime(c.getLong(c.getColumnIndex("starttime")));

        return evidenceBean;

    }

    public static User getUserBean(Cursor c) {
        User user = new User();
        // Same column-present pattern as getEvidenceBean; password is copied exactly as it is
        // stored, not checked or decoded.
        if ((c.getColumnIndex("id") != -1))
            user.setId(c.getInt(c.getColumnIndex("id")));

        if ((c.getColumnIndex("userid") != -1))
            user.setUserId(c.getInt(c.getColumnIndex("userid")));

        if ((c.getColumnIndex("ownid") != -1))
            user.setOwnId(c.getInt(c.getColumnIndex("ownid")));

        if ((c.getColumnIndex("account") != -1))
            user.setAccount(c.getString(c.getColumnIndex("account")));

        if ((c.getColumnIndex("password") != -1))
            user.setPassword(c.getString(c.getColumnIndex("password")));

        if ((c.getColumnIndex("lasthash") != -1))
            user.setLastHash(c.getString(c.getColumnIndex("lasthash")));

        if ((c.getColumnIndex("address") != -1))
            user.setAddress(c.getString(c.getColumnIndex("address")));

        if ((c.getColumnIndex("headimg") != -1))
            user.setHeadImg(c.getString(c.getColumnIndex("headimg")));

        if ((c.getColumnIndex("organization") != -1))
            user.setOrganization(c.getInt(c.getColumnIndex("organization")));

        if ((c.getColumnIndex("acl") != -1))
            user.setAcl(c.getInt(c.getColumnIndex("acl")));

        if ((c.getColumnIndex("nickname") != -1))
            user.setNickname(c.getString(c.getColumnIndex("nickname")));

        return user;

    }

    public static Contact_Filter getContactData(Cursor c) {
        Contact_Filter contact = new Contact_Filter();
        // Only id, name and phoneno are mapped; any other column in the cursor is ignored.
        if ((c.getColumnIndex("id") != -1))
            contact.setId(c.getInt(c.getColumnIndex("id")));

        if ((c.getColumnIndex("name") != -1))
            contact.setName(c.getString(c.getColumnIndex("name")));
        if ((c.getColumnIndex("phoneno") != -1))
            contact.setPhoneNo(c.getString(c.getColumnIndex("phoneno")));
        return contact;

    }

    public static EmessageBean getMessage(Cursor c) {
        EmessageBean message = new EmessageBean();
        // time is read as a string here, while evidence rows read their time column as a long.
        if ((c.getColumnIndex("userid") != -1))
            message.setUserId(c.getInt(c.getColumnIndex("userid")));
        if ((c.getColumnIndex("msgid") != -1))
            message.setMsgId(c.getString(c.getColumnIndex("msgid")));
        if ((c.getColumnIndex("content") != -1))
            message.setContent(c.getString(c.getColumnIndex("content")));
        if ((c.getColumnIndex("time") != -1))
            message.setTime(c.getString(c.getColumnIndex("time")));
        if ((c.getColumnIndex("issee") != -1))
            message.setIsSee(c.getInt(c.getColumnIndex("issee")));
        return message;
    }

    /**
     * The form in which the User table keeps a password: a random salt and the password's PBKDF2
     * hash over it, each in Base64, joined by ':'. Null if the device lacks the algorithm.
     */
    public static String passwordHash(String password) {
        // A fresh 16-byte salt per call means the same password gives a different string each
        // time, so checking a password means splitting the stored value at ':' and rehashing with
        // the decoded salt.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // 10000 iterations and a 256-bit key length give a 32-byte hash; with NO_WRAP the salt
            // encodes to 24 characters and the hash to 44, so the result is 69 characters long. A
            // null password throws NullPointerException at toCharArray.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * 判断手机是否有锁屏密码
     *
     * @return
     */
    public static boolean isDeviceSecure() {
        Context mContext = EApplication.getContext();
        // Uses the application context, so it can be called without an activity.
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // True when a PIN, pattern or password is set or the SIM card is currently locked.
            return keyguardManager.isKeyguardSecure();
        } else {
            // Below Jelly Bean the check is not made and the method reports false.
            return false;
        }
    }
}
