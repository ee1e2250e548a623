/*
 * Shows the current user's profile page and the actions reachable from it. onCreateView inflates
 * and binds the layout only once and then reuses it. Each onResume re-reads the User row for
 * Constant.getUserid() from the local database and fills in the nickname, organization and avatar.
 * onViewClicked sends each tap either to another activity or to a server call. getOrganization
 * lets the user pick an organization, posts the choice to /updateInfo and, on success, writes it
 * to the local User row and starts or stops CallRecorderService.
 */
package com.sylero.evidence.homepage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseFragment;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.User;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.personalcenter.activity.PersonalInfoActivity;
import com.sylero.evidence.personalcenter.activity.SettingActivity;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.sylero.evidence.util.callKotlin.CallRecorderService;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalFragment extends EBaseFragment {


    @BindView(R.id.simple_toolbar)
    SimpleToolbar simpleToolbar;
    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.profile_image)
    CircleImageView profileImage;
    @BindView(R.id.personal_info)
    LinearLayout personalInfo;
    @BindView(R.id.zhutiixnxirengzheng)
    LinearLayout zhutiixnxirengzheng;
    @BindView(R.id.xiaofeijilu)
    LinearLayout xiaofeijilu;
    @BindView(R.id.organization)
    TextView organization;
    @BindView(R.id.organization_name)
    LinearLayout organizationName;
    @BindView(R.id.setting)
    LinearLayout setting;
    /**
     * Cached root view, kept across onCreateView calls so that binding and toolbar setup run only
     * once per fragment instance.
     */
    private View view;
    private User user;
    /**
     * Organization maps from Constant.getOrganizationList(). A map's position in this list is the
     * organization code that is shown as preselected and sent to the server, so the order must
     * match the codes stored in User.
     */
    private List<HashMap> list = new ArrayList<>();

    /**
     * Handle returned by ButterKnife.bind; calling its unbind() clears the bound view fields and
     * removes their click listeners.
     */
    Unbinder unbinder;

    /**
     * Puts params into the arguments Bundle under the key "from", so the value travels with the
     * fragment when it is re-created.
     */
    public static PersonalFragment newInstance(String params) {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putString("from", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and binds; later calls return the same view with the same
        // bindings.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_layout_personal, null);
            unbinder = ButterKnife.bind(this, view);
            try {
                initViews(view);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A reused view can still be attached to its previous container, and a View can have only
        // one parent. It is detached here so that the framework can add it again without throwing.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the status bar is set for this page each time it returns to the
        // foreground.
        OtherUtils.setStatusBar(getActivity(), true, R.color.color_fffd);

        // Constructed only for its side effects; the instance is discarded.
        new SharedPreferenceHelper(getContext());
        // %d puts the id straight into the SQL; for example, user id 42 gives "select * from User
        // where userId = 42".
        String sql = String.format("select * from User where userId = %d", Constant.getUserid());
        List<User> list = EDatabaseHelper.getInstance().selectUserBean(sql);
        // If there is no row for the user, the method stops here and leaves the views and the user
        // field as they were.
        if (list.size() == 0)
            return;
        user = list.get(0);
        organization.setText(Constant.getOrganizationName(user.getOrganization()));
        // A null nickname falls back to the account name; an empty but non-null nickname is still
        // shown as it is.
        if (list.get(0).getNickname() != null) {
            nickname.setText(list.get(0).getNickname());
        } else {
            nickname.setText(list.get(0).getAccount());
        }
        // The avatar is stored as a file path. It is opened as a file Uri through the content
        // resolver and decoded, and an IOException leaves the previous image in place.
        if (list.get(0).getHeadImg() != null) {
            try (InputStream in = getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(list.get(0).getHeadImg())))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets up a title-only toolbar: the main title is shown, and the left title, right title and
     * checkbox are hidden.
     */
    private void initViews(View view) throws FileNotFoundException {
        simpleToolbar.initState();
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("个人中心");
        simpleToolbar.setmTxtLeftTitleVisibility(View.GONE);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
    }

    /**
     * Every clickable bound view calls this method, which chooses the action by view id;
     * profile_image has no action.
     */
    @OnClick({R.id.profile_image, R.id.personal_info, R.id.zhutiixnxirengzheng, R.id.xiaofeijilu, R.id.setting, R.id.organization_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.profile_image:

                break;
            case R.id.personal_info:
                jump(PersonalInfoActivity.class, null, null, null);
                break;
            case R.id.zhutiixnxirengzheng:
                getCertification();
                break;
            case R.id.xiaofeijilu:
                // Opens the consume_log page for this user in the web activity; for user 42 the
                // URL is Constant.httpWeb() + "/consume_log/42".
                jump(EWebNativeActivity.class, new String[]{"url"}, new Object[]{Constant.httpWeb() + "/consume_log" + "/" + Constant.getUserid()}, null);
                break;
            case R.id.setting:
                jump(SettingActivity.class, null, null, null);
                break;
            case R.id.organization_name:  //更新公证处
                getOrganization();
                break;
        }
    }

    /**
     * Reloads the user row and takes the first result, then lists the name of each organization
     * map in order. The dialog preselects the index equal to user.getOrganization(), so the stored
     * code works as a list index.
     */
    public void getOrganization() {
        new SharedPreferenceHelper(getContext());

        String sql = String.format("select * from User where userId = %d", Constant.getUserid());
        user = EDatabaseHelper.getInstance().selectUserBean(sql).get(0);
        list = Constant.getOrganizationList();

        final List<String> listName = new ArrayList<>();
        for (HashMap map : list) {
            listName.add((String) map.get("name"));
        }

        // itemsDisabledIndices is called with no indices, so every item can be chosen.
        new MaterialDialog.Builder(getContext())
                .title("选择公证处")
                .items(listName)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(user.getOrganization(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {

                        HashMap map = new HashMap();
                        map.put("organization", which);

            // Only the success callback is supplied here, so the local row, the label and the
            // service change only after /updateInfo reports success.
            EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/updateInfo", map, new EOkHttpHelper.OkCallback() {
                @Override
                public void onSuccees(JSONObject jsonObject) {
                    // For example, picking the third entry (which = 2) for user 42 runs "update
                    // User set organization = 2 where userId = 42".
                    String sql = String.format("update User set organization = %d where userId = %d", which, Constant.getUserid());
                    EDatabaseHelper.getInstance().updateData(sql);

                    String organizationName = listName.get(which);
                    organization.setText(organizationName);
                    // After the change, the recorder service is started if the stored
                    // CALL_PEIMISSION_CODE flag is true and stopped otherwise. Android O and later
                    // need startForegroundService to start it.
                    Intent intent1 = new Intent(getActivity(), CallRecorderService.class);
                    if (Constant.getSPBoolean("CALL_PEIMISSION_CODE")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(intent1);
                        } else {
                            getActivity().startService(intent1);
                        }
                    } else {
                        getActivity().stopService(intent1);
                    }
                }
            });
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Posts an empty map to /goVerify and opens the "url" field of the response in
     * EWebNativeActivity.
     */
    private void getCertification() {
        HashMap map = new HashMap();

        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/goVerify", map, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                String url = jsonObject.getString("url");
                jump(EWebNativeActivity.class, new String[]{"url"}, new Object[]{url}, null);
            }
        });
    }

}
