package com.weltero.etc.ui.ratingdetail;

import android.view.View;

import com.weltero.etc.R;
import com.weltero.etc.ui.home.HomeCarsBase;
import com.weltero.etc.util.JniUtil;
import com.weltero.etc.util.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A trip's detail, its gantries and its route. */
public class RatingDetailTest extends HomeCarsBase {
    @Test
    public void aTripsDetailItsGantriesAndItsRoute() throws Exception {
        launchAtHome();
        loginFromHome("demo01", "Demo1234");
        tapCardButton("小白", 1);

        // a trip already debited, this month or the month before
        JSONObject trip = null;
        for (int back = 0; back < 2 && trip == null; back++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -back);
            JSONArray trips = content(JniUtil.native_sendQueryCarRatingByCarNumberAndIDNo(RuntimeEnvironment.getApplication(), tokenOf("ABC-1234"), "",
                    "ABC-1234", "A123456789", "E", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1)).getJSONArray("RatingInfoList");
            for (int i = 0; i < trips.length() && trip == null; i++) {
                trip = trips.getJSONObject(i).getInt("StatusCode") == 2 ? trips.getJSONObject(i) : null;
            }
            if (trip == null) {
                click(R.id.tvMore);
            }
        }
        assertNotNull(trip);
        String date = trip.getString("RatingDate");
        tapRow(R.id.elvContent, R.id.rlRecord, date.substring(5, 7) + "/" + date.substring(8), "$" + trip.getInt("RatingAmt"));

        top(RatingDetailFragment.class);
        JSONObject detail = content(JniUtil.native_sendQueryRatingDetail(RuntimeEnvironment.getApplication(), tokenOf("ABC-1234"), "",
                "ABC-1234", "A123456789", date, trip.getString("TxBatchId")));
        assertTrue(text(R.id.tvDistance).startsWith(trip.getString("Miles")));
        assertTrue(text(R.id.tvFee).startsWith(NumberUtil.formatDoubleToOneDecimal(detail.getDouble("TotalListAmt"))));
        assertTrue(text(R.id.tvTotalAmount).startsWith(NumberUtil.formatDoubleToOneDecimal(detail.getDouble("RatingAmt"))));

        click(R.id.btnGantry);
        top(RatingContentFragment.class);
        JSONObject route = detail.getJSONArray("RatingInfoList").getJSONObject(0);
        JSONArray gantries = route.getJSONArray("GantryList");
        String flat = screenText();
        for (int i = 0; i < gantries.length(); i++) {
            assertTrue(flat, flat.contains(gantries.getJSONObject(i).getString("GantryName")));
        }

        click(R.id.btnDetailHierachy);
        View routeRow = row(R.id.exlvDetailHierachy, R.id.rlRoot, route.getString("BeginGantry"), route.getString("EndGantry"));
        assertNotNull(routeRow);
        assertEquals(0, rows(R.id.exlvDetailHierachy, R.id.tvDistance).size());
        click(routeRow);
        assertEquals(gantries.length(), rows(R.id.exlvDetailHierachy, R.id.tvDistance).size());
        click(row(R.id.exlvDetailHierachy, R.id.rlRoot, route.getString("BeginGantry")));
        assertEquals(0, rows(R.id.exlvDetailHierachy, R.id.tvDistance).size());
    }
}
