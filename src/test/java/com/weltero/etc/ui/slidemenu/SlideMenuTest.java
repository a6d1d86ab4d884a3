package com.weltero.etc.ui.slidemenu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.ui.home.NewHomeFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

/** The slide menu's rows as HomeActivity builds them: from the login state, the server's reference data and the e-parking header. */
public class SlideMenuTest extends AppHarness {
    private List<String> rows() {
        ListView listView = activity.findViewById(R.id.lvSlideMenu);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, listView)).trim());
        }
        return rows;
    }

    @Test
    public void theTitleAndLastRowFollowTheLogin() throws Exception {
        launchAtHome();
        assertEquals(activity.getString(R.string.slidemenu_title), menuTitle());
        List<String> rows = rows();
        assertEquals(activity.getString(R.string.slidemenu_mainfunc11), rows.get(rows.size() - 1));

        loginFromMenu("demo01", "Demo1234");
        assertEquals("demo01", menuTitle());
        rows = rows();
        assertEquals(activity.getString(R.string.slidemenu_mainfunc10), rows.get(rows.size() - 1));
        assertFalse(rows.contains(activity.getString(R.string.slidemenu_mainfunc11)));
    }

    @Test
    public void theServersWordingsNameTheRowsAndAnEmptyAutoRefillTitleDropsItsRow() throws Exception {
        JSONObject refData = server().data().getJSONObject("RefData");
        refData.getJSONObject("ACL").put("ACL_w", "");
        refData.getJSONObject("UpCell").put("Promote_w", "路況影像");
        launchAtHome();

        assertEquals(Arrays.asList(activity.getString(R.string.slidemenu_mainfunc1), activity.getString(R.string.slidemenu_mainfunc2), activity.getString(R.string.slidemenu_mainfunc4),
                activity.getString(R.string.slidemenu_mainfunc5), "路況影像", activity.getString(R.string.slidemenu_mainfunc6),
                activity.getString(R.string.slidemenu_mainfunc7), "eTag 服務介紹", activity.getString(R.string.slidemenu_mainfunc8),
                activity.getString(R.string.slidemenu_mainfunc9), activity.getString(R.string.slidemenu_mainfunc11)), rows());
    }

    @Test
    public void theEParkingHeaderExpandsAndCollapsesItsRows() throws Exception {
        launchAtHome();
        int count = rows().size();
        menu(activity.getString(R.string.slidemenu_mainfunc4));
        List<String> rows = rows();
        int header = rows.indexOf(activity.getString(R.string.slidemenu_mainfunc4));
        assertEquals(Arrays.asList("eTag 智慧停車", activity.getString(R.string.slidemenu_subfunc3), "合作停車場"),
                rows.subList(header + 1, header + 4));

        menu(activity.getString(R.string.slidemenu_mainfunc4));
        assertEquals(count, rows().size());
    }

    @Test
    public void aRowForTheScreenOnTopOnlyClosesTheMenu() throws Exception {
        launchAtHome();
        NewHomeFragment home = top(NewHomeFragment.class);
        click(R.id.ibFuncLeft);
        menu(activity.getString(R.string.slidemenu_mainfunc1));

        assertSame(home, top());
        assertFalse(activity.findViewById(R.id.lvSlideMenu).isShown());
    }

    @Test
    public void theDarkRowsIconsStandOutFromTheRowsColour() throws Exception {
        launchAtHome();
        click(R.id.ibFuncLeft);
        ListView listView = activity.findViewById(R.id.lvSlideMenu);
        int dark = activity.getColor(R.color.navbar_bg_color);
        List<String> rows = rows();
        // the six main rows, drawn on slidemenu_bg_dark_selector
        for (int i = 0; i < 6; i++) {
            ImageView icon = listView.getAdapter().getView(i, null, listView).findViewById(R.id.ivIcon);
            Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            assertNotEquals(rows.get(i), dark, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }
}
