package com.weltero.etc.ui.utaggo;

import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.weltero.etc.R;
import com.weltero.etc.ui.creditcard.PayHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The member's cars upgraded to uTagGO (a uTagGO member registered). */
public class UpgradeGoTest extends PayHarness {
    private static final String PLAY_STORE = "https://play.google.com/store/apps/details?id=com.fetci.etaggo&hl=zh_TW";

    /** Step 2 of the first car (the second is already bound). */
    private void openStep2() throws Exception {
        launchAs("demo01");
        openRefillHome();
        refillMenu("升級 uTagGO");
        top(UpgradeGoFragment.class);
        click(R.id.btnSubmit);
        top(UpgradeGoStep1Fragment.class);
        assertEquals("升級 uTagGO\n全選\nABC-1234\nXYZ-5678\n已綁定\n下一步\n", screenText());
        assertFalse(view(R.id.btnNext).isEnabled());
        click(listRow(R.id.lvContent, 0).findViewById(R.id.cvContent));
        click(R.id.btnNext);
        top(UpgradeGoStep2Fragment.class);
    }

    private void fill(String idNo, String phone, String referrer) throws InterruptedException {
        type(R.id.etIDNo, idNo);
        type(R.id.etPhoneNo, phone);
        type(R.id.etReferrer, referrer);
    }

    @Test
    public void carIsRegisteredWithANewUTagGoMember() throws Exception {
        openStep2();
        fill("H123456786", "0922111222", "G10001");
        assertFalse(view(R.id.btnConfirm).isEnabled());
        click(R.id.ibUserTerm);
        click(R.id.btnConfirm);

        top(UpgradeGoStep3Fragment.class);
        JSONArray members = server().data().getJSONArray("UTagGoMembers");
        JSONObject member = members.getJSONObject(members.length() - 1);
        assertEquals("H123456786", member.getString("IdNo"));
        assertEquals("G10001", member.getString("Referrer"));
        assertEquals("[\"ABC-1234@A123456789\"]", member.getJSONArray("Cars").toString());
        browsed();
        click(R.id.btnConfirm);
        assertEquals(PLAY_STORE, browsed());
    }

    @Test
    public void idPhoneAndReferrerAreCheckedAndAMemberIsSentToUTagGo() throws Exception {
        openStep2();
        click(R.id.ibScan);
        top(UpgradeGoStep2ScanFragment.class);
        // the system asks for the camera over the app, and the owner refuses: no scan, the referrer is typed
        covered();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals("[android.permission.CAMERA]", Arrays.toString(asked.requestedPermissions));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        uncovered();
        // a scanned code longer than the referrer field keeps the field's 6 characters
        top(UpgradeGoStep2Fragment.class).onQRCodeScanResult("G10001-REF");
        assertEquals("G10001", text(R.id.etReferrer));

        click(R.id.ibUserTerm);
        fill("A123456780", "0922111222", "");
        click(R.id.btnConfirm);
        assertEquals(activity.getString(R.string.upgrade_go_step2_invalid_id), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        fill("H123456786", "0822111222", "");
        click(R.id.btnConfirm);
        assertEquals(activity.getString(R.string.invalid_phone), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        fill("H123456786", "0922111222", "G1000");
        click(R.id.btnConfirm);
        assertEquals(activity.getString(R.string.upgrade_go_step2_invalid_referrer), dialogText().split("\n")[0]);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, server().data().getJSONArray("UTagGoMembers").length());

        fill("A123456789", "0912345678", "");
        click(R.id.btnConfirm);
        assertEquals(activity.getString(R.string.upgrade_go_step2_member_existed), dialogText().split("\n")[0]);
        browsed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PLAY_STORE, browsed());
        top(UpgradeGoStep2Fragment.class);
    }

    @Test
    public void withEveryCarBoundTheMemberIsSentToUTagGo() throws Exception {
        server().data().getJSONArray("UTagGoMembers").getJSONObject(0).getJSONArray("Cars").put("ABC-1234@A123456789");
        launchAs("demo01");
        openRefillHome();
        refillMenu("升級 uTagGO");
        click(R.id.btnSubmit);

        assertEquals(activity.getString(R.string.upgrade_go_all_cars_are_bound), dialogText().split("\n")[0]);
        browsed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PLAY_STORE, browsed());
        top(UpgradeGoFragment.class);
    }
}
