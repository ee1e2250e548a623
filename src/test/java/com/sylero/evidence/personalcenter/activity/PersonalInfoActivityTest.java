/*
 * Robolectric tests for the personal info screen, which a fresh applicant reaches by tapping the
 * personal info row on the fourth main tab; setUp leaves that screen in the info field. Text rows
 * are changed through an input dialog, and the avatar goes through a camera or gallery pick and
 * then a UCrop request. The crop helper answers that request by writing a real 40 by 40 JPEG to
 * the requested output. The tests read the stored values back from the first row of the User
 * table, and they check the main tab after returning to it.
 */
package com.sylero.evidence.personalcenter.activity;

import static com.sylero.evidence.homepage.Applicant.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.Host;
import com.sylero.evidence.R;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.Applicant;
import com.yalantis.ucrop.UCrop;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal info, opened from the personal centre (tab 3). */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
    private Host host;
    private Applicant user;
    private Activity info;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Each test gets a new Host and a new applicant, so the User table starts with this one
        // account and no nickname, address or avatar.
        user = new Applicant(host, "13800000016");
        user.tab(3);
        Host.click(user.main, R.id.personal_info);
        info = Host.next(user.main);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object column(String name) {
        // Reads the first row only, which is enough while the applicant is the single local user.
        return ((Map) EDatabaseHelper.getInstance().selectData("select * from User").get(0)).get(name);
    }

    /** Taps the row and types into its input dialog. */
    private void edit(int row, String input) {
        Host.click(info, row);
        // The click opens the row's input dialog, so the latest dialog is that dialog; positive()
        // then confirms it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        positive();
    }

    /** UCrop's screen crops the picture into the output it was given and answers with it. */
    private void crop() throws Exception {
        // get rather than peek consumes the crop request, so a later call does not see it again.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        assertNotNull(request.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // The bitmap's 40 pixel width is what the avatar test later reads back from the main
            // tab's profile image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering with RESULT_OK and the same output Uri makes the activity take the written
        // file as the new avatar.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    @Test
    public void theAvatarNicknameAndAddressAreKeptAndShownOnTheTab() throws Exception {
        assertEquals("13800000016", text(info, R.id.phone));
        edit(R.id.nickname_setting, "老王");
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        edit(R.id.address_setting, "城东路1号");
        assertEquals("城东路1号", text(info, R.id.address));

        Host.click(info, R.id.avator);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_img_camera).performClick();
        takePicture(info);
        crop();
        String avatar = (String) column("headimg");
        // The avatar is kept under the app's files dir as UserImage/<userId>.jpg, whatever the
        // picture's source.
        assertEquals(host.app.getFilesDir() + "/UserImage/" + user.userId + ".jpg", avatar);
        assertEquals("老王", column("nickname"));
        assertEquals("城东路1号", column("address"));

        info.finish();
        // Leaving the fourth tab and selecting it again makes it show once more, after which it
        // must show the saved nickname and avatar.
        user.tab(0);
        user.tab(3);
        assertEquals("老王", text(user.main, R.id.nickname));
        // A width of 40 proves that the image decoded from the cropped file is the one crop()
        // wrote.
        assertEquals(40, ((BitmapDrawable) ((ImageView) user.main.findViewById(R.id.profile_image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void emptyValuesAndThePhoneAreRefusedAndTheGalleryIsCroppedToo() throws Exception {
        edit(R.id.nickname_setting, "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        edit(R.id.address_setting, "");
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        Host.click(info, R.id.phone_setting);
        assertEquals("手机号码不能修改", ShadowToast.getTextOfLatestToast());
        // Nothing was stored by the refused edits: both columns are still null for this new
        // applicant.
        assertEquals(null, column("nickname"));
        assertEquals(null, column("address"));

        Host.click(info, R.id.avator);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_img_photo).performClick();
        // The photo choice asks for a result with ACTION_PICK, and this test then answers it with
        // a gallery Uri.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // peek leaves the crop request in place for crop() to take, and the assert shows the
        // picked Uri became the crop input.
        assertEquals(picked, shadowOf(info).peekNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        crop();
        assertEquals(host.app.getFilesDir() + "/UserImage/" + user.userId + ".jpg", column("headimg"));
    }
}
