package com.weltero.etc.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.ui.common.InfoCard;
import com.weltero.etc.util.JniUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's car cards, reached from the start: a member logs in through the app's own login
 * screen, and the cards are found, tapped and read as the user sees them.
 */
public abstract class HomeCarsBase extends AppHarness {
    protected String str(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** The message of the alert on top, which is then closed. */
    protected String alert() throws InterruptedException {
        String text = dialogText();
        press(DialogInterface.BUTTON_POSITIVE);
        return text;
    }

    /** From the start (no car stored yet), demo02 logged in from home; the password-change reminder put off. */
    protected void loginDemo02() throws InterruptedException {
        launchAtHome();
        loginFromHome("demo02", "Demo5678");
        if (dialog() != null) {
            press(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /** Fills the add-car form on top. */
    protected void fillAddCar(String carNo, String idNo, String nickname, String mobile) throws InterruptedException {
        type(R.id.etCarNo, carNo);
        type(R.id.etIDNo, idNo);
        type(R.id.etNickname, nickname);
        type(R.id.etMobileNo, mobile);
    }

    /** The Content of the server's answer to a call (through the same natives the app calls). */
    protected JSONObject content(String answer) throws Exception {
        return new JSONObject(answer).getJSONObject("Content");
    }

    /** The car record the server gives for a car now (what the card is drawn from). */
    protected JSONObject serverRecord(String carNo) throws Exception {
        return content(JniUtil.native_sendQueryCarDetailByCarNumberAndIDNo(RuntimeEnvironment.getApplication(),
                tokenOf(carNo), "", carNo, serverCar(carNo).getString("IdNo"))).getJSONArray("CarNumberList").getJSONObject(0);
    }

    /** The chooser the app started since the last look (sharing or mailing something), or null. */
    protected Intent startedChooser() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                return intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        return null;
    }

    /** Picks the item of the list dialog on top that reads the given text. */
    protected void pickItem(String item) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) dialog();
        assertNotNull("no list dialog shows", dialog);
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Types into a view of a dialog. */
    protected void typeIn(Dialog dialog, int id, String text) throws InterruptedException {
        ((EditText) dialog.findViewById(id)).setText(text);
        idle();
    }

    protected void clickIn(Dialog dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Lays a list out tall enough for all its rows (a list makes views only for the rows it shows). */
    protected static <T extends ViewGroup> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The shown rows (views with the id rowId) of the list listId, top first. */
    protected List<View> rows(int listId, int rowId) {
        List<View> found = new ArrayList<>();
        collectRows(laidOut((ViewGroup) view(listId)), rowId, found);
        return found;
    }

    /** The shown row (a view with the id rowId in the list listId) whose texts hold all the given texts. */
    protected View row(int listId, int rowId, String... parts) {
        for (View row : rows(listId, rowId)) {
            String text = texts(row);
            boolean all = true;
            for (String part : parts) {
                all &= text.contains(part);
            }
            if (all) {
                return row;
            }
        }
        return null;
    }

    private static void collectRows(View view, int rowId, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == rowId) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rowId, found);
            }
        }
    }

    /** Taps the shown row that holds the given texts. */
    protected void tapRow(int listId, int rowId, String... parts) throws InterruptedException {
        View row = row(listId, rowId, parts);
        assertNotNull("no row with " + String.join(", ", parts), row);
        click(row);
    }

    /** The car cards shown on home, top first. */
    protected List<InfoCard> cards() {
        List<InfoCard> result = new ArrayList<>();
        if (!view(R.id.lvContent).isShown()) {
            return result;
        }
        ListView list = laidOut((ListView) view(R.id.lvContent));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof InfoCard) {
                result.add((InfoCard) list.getChildAt(i));
            }
        }
        return result;
    }

    /** The card of a car, by the number or nickname it shows. */
    protected InfoCard card(String carNoOrName) {
        for (InfoCard card : cards()) {
            if (texts(card).contains(carNoOrName)) {
                return card;
            }
        }
        return null;
    }

    /** Taps a card's face (a collapsed card expands; an expanded one opens its car). */
    protected void tapCard(String carNoOrName) throws InterruptedException {
        InfoCard card = card(carNoOrName);
        assertNotNull("no card " + carNoOrName, card);
        click(card.findViewById(R.id.rlRootView));
    }

    /** Expands a card (the first tap on a collapsed card) and gives it. */
    protected InfoCard expanded(String carNoOrName) throws InterruptedException {
        InfoCard card = card(carNoOrName);
        assertNotNull("no card " + carNoOrName, card);
        if (card.findViewById(R.id.cvCard).getVisibility() != View.VISIBLE) {
            tapCard(carNoOrName);
            card = card(carNoOrName);
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.cvCard).getVisibility());
        return card;
    }

    /** Taps a card's first (records) or second (pay / top up) button, expanding the card first. */
    protected void tapCardButton(String carNoOrName, int button) throws InterruptedException {
        click(expanded(carNoOrName).findViewById(button == 1 ? R.id.tvFunc1 : R.id.tvFunc2));
    }

    /** What a card shows. */
    protected String cardText(String carNoOrName) {
        InfoCard card = card(carNoOrName);
        assertNotNull("no card " + carNoOrName, card);
        return texts(card);
    }
}
