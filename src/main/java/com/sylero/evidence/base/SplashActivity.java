/*
 * Runs at launch. It first makes sure the local plist config exists and is at least as new as the
 * one bundled with the app. It then either quits the app on a rooted device or shows the splash
 * screen and routes to the main or login screen. A stored user id decides the route. The two DNS
 * helpers only read system properties; onCreate calls neither of them.
 */
package com.sylero.evidence.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.code19.library.FileUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.sylero.evidence.R;
import com.sylero.evidence.personalcenter.activity.login.LoginActivity;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends EBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while reading or copying the config is logged and ignored, so startup
        // continues with whatever config file is on disk.
        try {
            File configDir = new File(Constant.getConfigDir());
            if (configDir.exists()) {
                File file = new File(Constant.getConfigPath());
                FileInputStream inputStream = new FileInputStream(file);
                NSDictionary dictionary = (NSDictionary) PropertyListParser.parse(inputStream);
                inputStream.close();
                // Both plists must have a "version" key; if it is missing, objectForKey yields
                // null and the resulting exception ends up in the catch below.
                String localVersion = dictionary.objectForKey("version").toJavaObject().toString();
                NSDictionary dictionary1 = (NSDictionary) PropertyListParser.parse(getResources().openRawResource(R.raw.config));
                String tmpVersion = dictionary1.objectForKey("version").toJavaObject().toString();

                // Versions compare part by part as numbers, so "1.10" counts as newer than "1.2".
                // The bundled config overwrites the local file only when its version is higher.
                if (Constant.compareVersion(tmpVersion, localVersion) > 0) {
                    // Opening the stream truncates the existing local file before the bundled
                    // config is copied over it.
                    FileOutputStream outputStream = new FileOutputStream(file);
                    FileUtils.copyFile(getResources().openRawResource(R.raw.config), outputStream);
                }

            }

            // Checked again after the block above, so this runs only when the directory was absent
            // at the start; it creates the directory and writes a fresh config.plist from the
            // bundled raw resource.
            if (!configDir.exists()) {
                configDir.mkdir();
                File newFile = new File(configDir, "config.plist");
                FileOutputStream outputStream = new FileOutputStream(newFile);
                FileUtils.copyFile(getResources().openRawResource(R.raw.config), outputStream);
            }
        }catch (Exception e){
            Log.d(Constant.ETag,e.toString());
        }

        // When this activity starts on top of an existing task from the launcher icon, it closes
        // at once so the running task is shown instead of a second splash.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // On a rooted device the layout is never set; the toast shows and the whole process exits
        // 2000 ms later.
        if (Constant.isDeviceRooted()){
            Toast.makeText(this,"root设备不能运行此App",Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            },2000);
        }else{
            setContentView(R.layout.activity_splash);

            // After 500 ms the next screen is started and this activity finishes; the permission
            // request that follows still runs because it uses the application context.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoActivity();
                    requestPermission();
                }
            },500);
        }

    }

    public void gotoActivity(){
        // The constructed instance is discarded; only the static read below uses
        // SharedPreferenceHelper.
        new SharedPreferenceHelper(EApplication.getContext());
        Integer userid = SharedPreferenceHelper.read("userid",0);
        Log.d("userid", "-------------userid = " + userid);
        // A stored id of 0, which is the default when nothing was saved, or any negative id sends
        // the user to login; a positive id is kept in Constant and opens MainActivity.
        if (userid > 0){
            Constant.setUserid(userid);
            startActivity(new Intent(this, MainActivity.class));
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    public void requestPermission(){
        // 申请权限。
        AndPermission.with(EApplication.getContext())
                .runtime()
                .permission("android.permission.CAMERA",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.PROCESS_OUTGOING_CALLS")
                .start();
    }

    /**
     * Runs getprop as a child process and returns its first output line. It returns null when the
     * command fails or prints nothing, and always closes the reader and destroys the process.
     */
    private String getLocalDNS() {
        Process p = null;
        BufferedReader in=null;
        String dns=null;
        try {
            p = Runtime.getRuntime().exec("getprop dhcp.eth0.dns1");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            dns = in.readLine();
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (p != null) {
                p.destroy();
            }
        }
        return dns;
    }

    // Collects the distinct DNS servers from the system properties.
    private void collectDnsServers(){
        Method method = null;
        try {
            // SystemProperties is not public API, so its static get(String) is looked up by
            // reflection; any lookup or invoke failure is swallowed by the empty catch.
            method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
            List<String> DNS = new ArrayList<>();
            for (String type: new String[]{"net.dns1","net.dns2","net.dns3","net.dns4"}) {
                String value = (String) method.invoke(null, type);
                // Skips null, empty and repeated values, so two properties holding the same server
                // add it once.
                if (value !=null && !"".equals(value) && !DNS.contains(value)) DNS.add(value);
            }
        }catch (Exception e){

        }

    }
}
