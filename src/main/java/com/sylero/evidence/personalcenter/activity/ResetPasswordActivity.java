/*
 * Lets a signed-in user change the login password: onCreate inflates the layout, sets up the
 * toolbar and wires the confirm button. A click runs checkValid on the three inputs. Only when
 * that passes are the old and new passwords Base64-encoded into a JSON body and posted
 * asynchronously to the changePassword path under Constant.httpHead(). Both the failure path and
 * the response path report back through a toast posted to the UI thread. The activity stays open
 * whatever the server answers.
 */
package com.sylero.evidence.personalcenter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.code19.library.CipherUtils;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.util.https.HttpRequest;
import com.sylero.evidence.view.SimpleToolbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ResetPasswordActivity extends EBaseActivity {
    private String TAG = ResetPasswordActivity.class.getSimpleName();

    /**
     * Assigned in initView, which onCreate calls after setContentView; the click handler and
     * checkValid read them only after that.
     */
    private EditText textPwOld;
    private EditText textPwNew;
    private EditText textPwConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpasswd2);
        setTitle();
        initView();
    }

    private void initView() {
        textPwOld = findViewById(R.id.oldpassword);
        textPwNew = findViewById(R.id.newpassword);
        textPwConfirm = findViewById(R.id.confirmnewpassword);

        TextView buttonConfirm = findViewById(R.id.confirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation gates the whole request: on false a toast has already been shown and
                // nothing is built or sent.
                if (checkValid()) {

                    // The call is enqueued, so onClick returns at once and the result arrives
                    // later in the callback below.
                    OkHttpClient client = new OkHttpClient();

                    HttpRequest httpRequest = new HttpRequest();

                    JSONObject params = new JSONObject();

                    Request r;
                    try {
                        // Only the old and new fields are sent; the confirm field serves just the
                        // local match in checkValid. Base64 only changes the text's form, e.g.
                        // "abc" is sent as "YWJj".
                        params.put("passwordOld", CipherUtils.base64Encode(textPwOld.getText().toString()));
                        params.put("password", CipherUtils.base64Encode(textPwNew.getText().toString()));
                        // A failure while building the body or the request is only printed, and
                        // the click ends with no toast.
                        r = httpRequest.buildTSPostWithJSON(ResetPasswordActivity.this, Constant.httpHead() + "/changePassword", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // OkHttp runs both callback methods on a worker thread, which is why every
                    // Toast below is wrapped in runOnUiThread.
                    client.newCall(r).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For connection failures the user sees the exception's
                                    // toString.
                                    Toast.makeText(ResetPasswordActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                }});

                            return;
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            // The body is read in full as a string once, then parsed.
                            final String bs = response.body().string();

                            try {
                                JSONObject jo = new JSONObject(bs);

                                // A body that is not JSON or lacks code or message shows the
                                // parse error's own text.
                                final int code = jo.getInt("code");
                                final String message = jo.getString("message");

                                // Any reply that parses shows the server's message whatever the
                                // code value, and the screen stays open either way.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }});

                            }catch (final Exception e){
                                Log.d("-----------", e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ResetPasswordActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                    }});
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Checks in two steps: if any of the three fields is empty, the fill-in toast is shown;
     * otherwise confirm must equal new exactly, e.g. new "abc1" and confirm "abc1 " fail on the
     * trailing space. The old password is only checked for being non-empty.
     */
    private Boolean checkValid() {
        if (textPwOld.getText().toString().isEmpty() ||
                textPwConfirm.getText().toString().isEmpty() ||
                textPwNew.getText().toString().isEmpty()) {
            Toast.makeText(this, "请填全信息", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (textPwConfirm.getText().toString().equals(
                    textPwNew.getText().toString()
            )) return true;
            else {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Shows the main title and left title, hides the right title and checkbox; tapping the left
     * title finishes this activity.
     */
    private void setTitle() {
        SimpleToolbar simpleToolbar = findViewById(R.id.simple_toolbar);
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("修改登录密码");
        simpleToolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
