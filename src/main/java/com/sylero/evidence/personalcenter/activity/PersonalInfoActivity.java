/*
 * Shows and edits the current user's profile row in the local User table. initData fills the
 * avatar, nickname, phone and address from the row whose userId is Constant.getUserid(). Nickname
 * and address are edited through input dialogs that write straight back with SQL updates, while
 * the phone number cannot be changed. A new avatar comes from the camera or the gallery via
 * SelectImgDialog and is cropped by UCrop into a private file. onActivityResult chains these steps
 * by request code, and showResizeImage then saves the path and shows the image.
 */
package com.sylero.evidence.personalcenter.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.database.User;
import com.sylero.evidence.util.SharedPreferenceHelper;
import com.sylero.evidence.view.SimpleToolbar;
import com.sylero.evidence.view.dialog.SelectImgDialog;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PersonalInfoActivity extends EBaseActivity implements SelectImgDialog.SelectImgDialogListener{

    /**
     * Bound by ButterKnife.bind in onCreate. The avator row and the three setting rows are click
     * targets routed to onViewClicked.
     */
    @BindView(R.id.profile_image)
    CircleImageView profileImage;
    @BindView(R.id.avator)
    LinearLayout avator;
    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.nickname_setting)
    LinearLayout nicknameSetting;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.phone_setting)
    LinearLayout phoneSetting;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.address_setting)
    LinearLayout addressSetting;
    @BindView(R.id.simple_toolbar)
    SimpleToolbar simpleToolbar;

    private User user;

    private File tempfile;

    private Uri tempUri;

    /**
     * Crop destination set by resizeImage.
     */
    private File file;

    /**
     * Read from preferences with 0 as the default, and used only to name the image files.
     */
    private Integer userid;

    private static final int PHOTO_REQUEST_CODE = 333;

    private static final int IMAGE_REQUEST_CODE = 444;

    private String tempfileName;

    private String filepath;

    private long id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinformation);
        ButterKnife.bind(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        setTitle();
        initData();
    }

    private void setTitle() {
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("个人信息");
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

    private void initData() {
        SharedPreferenceHelper helper = new SharedPreferenceHelper(this);
        userid = SharedPreferenceHelper.read("userid", 0);
        // Reads the row by Constant.getUserid(), not by the userid field. A field that is null in
        // the row leaves its view as the layout set it.
        String sql = String.format("select * from User where userId = %d",Constant.getUserid());
        List<User> users = EDatabaseHelper.getInstance().selectUserBean(sql);
        for (User user : users) {
            id = user.getId();
            if (user.getHeadImg() != null) {
                profileImage.setImageURI(Uri.fromFile(new File(user.getHeadImg())));
            }
            if (user.getNickname() != null) {
                nickname.setText(user.getNickname());
            }
            if (user.getAccount() != null) {
                phone.setText(user.getAccount());
            }
            if (user.getAddress() != null) {
                address.setText(user.getAddress());
            }
        }
    }


    /**
     * The crop goes to filesDir/UserImage/<userid>.jpg, so userid 7 always writes UserImage/7.jpg
     * and replaces the previous avatar. The output is square, at most 400 by 400, and returns to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    public void resizeImage(Uri uri) {
        String filePath = getFilesDir() + File.separator + "UserImage";
        File fileDire = new File(filePath);
        if(!fileDire.exists()) {
            fileDire.mkdir();
        }
        Log.d("PersonalInfoActivity", "saveUserImage: " + filePath);
        String fileNam = userid + ".jpg";
        file = new File(fileDire, fileNam);
        UCrop.of(uri,Uri.fromFile(file))
                .withAspectRatio(1, 1)
                .withMaxResultSize(400, 400)
                .start(this);
    }

    /**
     * The path is stored in the headimg column first; initData later turns it back into a file Uri
     * for the avatar. The image shown now is decoded from the crop output.
     */
    private void showResizeImage(Uri fileUri) throws IOException {
        String sql = String.format("update User set headimg = '%s' where userId = %d", fileUri.getPath(),Constant.getUserid());
        EDatabaseHelper.getInstance().updateData(sql);
        InputStream inputStream = getContentResolver().openInputStream(fileUri);
        Bitmap image = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        profileImage.setImageBitmap(image);
    }

    @Override
    public void getImgForCamera() {
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera";
        File fileDire = new File(filepath);
        if(!fileDire.exists()) {
            fileDire.mkdir();
        }
        // The file name joins userid and the current milliseconds, such as 7_<millis>.jpg, so each
        // capture gets a new file in the external Camera folder.
        tempfileName = userid + "_" + System.currentTimeMillis()+".jpg";
        this.filepath = filepath+"/"+tempfileName;
        tempfile = new File(fileDire, tempfileName);
        tempUri = Uri.fromFile(tempfile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
        startActivityForResult(intent,PHOTO_REQUEST_CODE);
    }

    @Override
    public void getImgForPhoto() {
        // The picked image's content Uri comes back in data.getData() under IMAGE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,IMAGE_REQUEST_CODE);
    }
    @OnClick({R.id.avator, R.id.nickname_setting, R.id.phone_setting, R.id.address_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.avator:
                // The dialog gets this activity as its listener and calls back getImgForCamera or
                // getImgForPhoto, depending on the user's choice.
                SelectImgDialog.getInstance(this, this);
                break;
            case R.id.nickname_setting:
                getNickName();
                break;
            case R.id.phone_setting:
                Toast.makeText(PersonalInfoActivity.this,"手机号码不能修改",Toast.LENGTH_SHORT).show();
                break;
            case R.id.address_setting:
                getAddress();
                break;
        }
    }

    /**
     * Empty input is rejected with a toast and leaves the stored address unchanged. Otherwise the
     * database is updated first and the view afterwards.
     */
    private void getAddress() {
        new MaterialDialog.Builder(this)
                .title("编辑地址")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(PersonalInfoActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
                        }else {
                            // single quotes are doubled so the text stays inside the SQL literal
                            String sql = String.format("update User set address = '%s' where userId = %d", input.toString().replace("'", "''"),Constant.getUserid());
                            EDatabaseHelper.getInstance().updateData(sql);
                            address.setText(input.toString());
                            Toast.makeText(PersonalInfoActivity.this, "修改地址成功", Toast.LENGTH_SHORT).show();

                        }
                    }
                })
                .show();
    }

    /**
     * Works like getAddress for the nickname column: empty input is rejected, and otherwise the
     * database and then the view are updated.
     */
    private void getNickName() {
        new MaterialDialog.Builder(this)
                .title("编辑昵称")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(PersonalInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        }else {
                            // single quotes are doubled so the text stays inside the SQL literal
                            String sql = String.format("update User set nickname = '%s' where userId = %d", input.toString().replace("'", "''"),Constant.getUserid());
                            EDatabaseHelper.getInstance().updateData(sql);
                            nickname.setText(input.toString());
                            Toast.makeText(PersonalInfoActivity.this, "修改昵称成功", Toast.LENGTH_SHORT).show();

                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled camera, gallery or crop screen, stops here
        // and leaves the avatar unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri sourceUri;
        // Camera or gallery results go to resizeImage, which starts UCrop. The crop result then
        // comes back here under UCrop.REQUEST_CROP and is saved and shown.
        switch (requestCode) {
            case PHOTO_REQUEST_CODE:
                resizeImage(tempUri);
                break;

            case IMAGE_REQUEST_CODE:
                sourceUri = data.getData();
                resizeImage(sourceUri);
                break;
            case UCrop.REQUEST_CROP:
                if (data == null) {
                    return;
                }
                Uri resultUri = UCrop.getOutput(data);
                try {
                    showResizeImage(resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void selectDetailImg(int type) {

    }
}
