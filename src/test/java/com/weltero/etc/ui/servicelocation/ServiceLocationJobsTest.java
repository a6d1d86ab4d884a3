package com.weltero.etc.ui.servicelocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceLocationJobsTest extends AppHarness {
    /** The device's location as its location manager reports it. */
    private void deviceIsAt(double lat, double lon) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** The names of the listed places, in order. */
    private List<String> places() {
        ListView listView = view(R.id.lvStoreList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View cell = listView.getAdapter().getView(i, null, listView);
            names.add(texts(cell.findViewById(R.id.tvName)).trim());
        }
        return names;
    }

    @Test
    public void withLocationNearbyPlacesAreListedNearestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launchAtHome();
        menu(activity.getString(R.string.slidemenu_mainfunc7));
        assertTrue(dialogText().contains(activity.getString(R.string.service_location_req_location)));

        deviceIsAt(22.99, 120.21);   // Tainan: Kaohsiung's place is nearest, then Taichung's, then the north's

        assertEquals(null, dialog());
        List<String> places = places();
        assertEquals("高雄服務中心", places.get(0));
        assertEquals("台中服務中心", places.get(1));
        assertEquals(6, places.size());
        tapRow(R.id.lvStoreList, "台中服務中心");
        top(ServiceLocationInfoFragment.class);
        assertEquals("台中服務中心", text(R.id.tvStoreName));
    }

    @Test
    public void withoutLocationACityIsPickedFromTheServersListAndAPlacesMapIconOpensTheMap() throws Exception {
        launchAtHome();
        menu(activity.getString(R.string.slidemenu_mainfunc7));
        top(ServiceLocationFragment.class);
        assertTrue(places().isEmpty());

        click(R.id.btnCityList);
        clickInDialog(R.id.btnConfirm);   // the first city

        assertEquals("台北市", text(R.id.btnCityList));
        assertEquals(List.of("台北服務中心", "信義服務站"), places());
        click(row(R.id.lvStoreList, "台北服務中心").findViewById(R.id.rlShowMap));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().endsWith("/@25.0478,121.5170,16z"));

        click(R.id.btnDistance);
        assertEquals(View.VISIBLE, view(R.id.tvNoGps).getVisibility());
    }
}
