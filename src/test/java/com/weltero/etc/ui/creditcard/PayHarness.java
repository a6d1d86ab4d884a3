package com.weltero.etc.ui.creditcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;
import com.weltero.etc.standin.ShadowPageWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment jobs' starts and the host's part in them: a member logged in at home (its cars moved
 * in from the server), the refill home and its menu, the payment SDK's own screens over the app,
 * outside web pages, the clock.
 */
public abstract class PayHarness extends AppHarness {
    /** Starts at home logged in as a member: a token the server issued, kept by the app's auto-login. */
    protected void launchAs(String account) throws Exception {
        String token = "MT" + account.toUpperCase() + "0001";
        member(account).getJSONArray("Tokens").put(token);
        given("LOGIN_ACCOUNT_ID", account);
        given("LOGIN_SMART_TOKEN", token);
        launchAtHome();
        if (dialog() != null) {
            press(DialogInterface.BUTTON_POSITIVE);
        }
    }

    protected JSONObject member(String account) throws JSONException {
        return find(server().data().getJSONArray("Members"), "Account", account);
    }

    /** The last SMS or mail the server sent. */
    protected String lastMessage() {
        JSONArray outbox = server().outbox();
        return outbox.optJSONObject(outbox.length() - 1).optString("Body");
    }

    /** The first car card's refill (its second button). */
    protected CreditCardRefillHomeFragment openRefillHome() throws InterruptedException {
        click(R.id.tvFunc2);
        return top(CreditCardRefillHomeFragment.class);
    }

    /** Types a card on the card page on top: its number, a valid date in 2029, its CVV and the check code shown. */
    protected void typeCard(String cardNo, String cvv) throws Exception {
        type(R.id.etCard1, cardNo.substring(0, 4));
        type(R.id.etCard2, cardNo.substring(4, 8));
        type(R.id.etCard3, cardNo.substring(8, 12));
        type(R.id.etCard4, cardNo.substring(12));
        click(R.id.rlValidDate);
        pick(R.id.YearPicker, "2029");
        clickInDialog(R.id.btnConfirm);
        type(R.id.etValidCode, cvv);
        type(R.id.etCheckCode, shownCheckCode());
    }

    /** The refill menu's rows: each row's title and tag, as shown. */
    protected List<String> refillMenuRows() {
        List<String> rows = new ArrayList<>();
        RecyclerView rv = top().getView().findViewById(R.id.rvContent);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            TextView tag = row.findViewById(R.id.tvTag);
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText()
                    + (tag.getVisibility() == View.VISIBLE ? "|" + tag.getText() : ""));
        }
        return rows;
    }

    /** Taps the refill menu's row of a title. */
    protected void refillMenu(String title) throws InterruptedException {
        RecyclerView rv = top().getView().findViewById(R.id.rvContent);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(title)) {
                click(row.findViewById(R.id.rlContent));
                return;
            }
        }
        fail("no menu row " + title);
    }

    /** The refill menu's wallet row: its promotion, while it runs, is closed (its row's action then runs). */
    protected void walletMenu() throws InterruptedException {
        refillMenu("快速付自動儲值");
        if (dialog() != null && dialog().findViewById(R.id.btnClose) != null) {
            click(dialog().findViewById(R.id.btnClose));
        }
        awaitWallet();
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    /** A row of a ListView of the top screen (header rows count), laid out. */
    protected View listRow(int listId, int position) {
        ListView lv = view(listId);
        lv.setSelection(position);
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        assertNotNull("row " + position + " not laid out", row);
        return row;
    }

    /**
     * Runs the app until a condition holds (the payment SDK works on threads of its own), at most
     * 10 s; the app's clock moves on 50 ms a round, so what it posts for later runs too.
     */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
    }

    /** The app's clock moves on (its timers run). */
    protected void passTime(Duration duration) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    /** True when no progress dialog (or none at all) shows. */
    protected boolean settled() {
        return dialog() == null || !dialogText().contains(activity.getString(R.string.requesting_data));
    }

    /**
     * Lets the wallet's init and sync run to their end. On the first init the payment SDK tells
     * once that the location can't be had (no permission, or no Play services here): that alert is
     * confirmed.
     */
    protected void awaitWallet() throws InterruptedException {
        await(() -> settled() || isLocationAlert());
        if (isLocationAlert()) {
            press(DialogInterface.BUTTON_POSITIVE);
        }
        await(this::settled);
    }

    private boolean isLocationAlert() {
        return dialog() != null && (dialogText().contains("[99")
                || dialogText().startsWith(activity.getString(my.com.elnefen.SSMobileWalletKit.R.string.SSMOBILEWALLETKIT_ALERT_PERMISSION_LOCATION_REMINDER_TITLE)));
    }

    /** The next activity the app starts of a class (others it starts meanwhile are passed over), once started. */
    protected Intent started(Class<?> type) throws InterruptedException {
        return started(activity, type);
    }

    /** The next activity an activity starts of a class (as started(type)). */
    protected Intent started(Activity from, Class<?> type) throws InterruptedException {
        Intent[] found = {null};
        await(() -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** The address of the last page the app had the phone's browser open (other activities started are passed over). */
    protected String browsed() {
        String url = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                url = intent.getDataString();
            }
        }
        return url;
    }

    /** The web engine's part of a WebView of the top screen. */
    protected ShadowPageWebView page(int id) {
        WebView webView = view(id);
        return Shadow.extract(webView);
    }

    /** The host's bank page for the card refill or payment posted on the top screen: paid, it redirects back. */
    protected void payOnBankPage() throws InterruptedException {
        ShadowPageWebView page = page(R.id.wvContent);
        page.navigate(server().payOnBankPage(page.getPostedData().substring("json=".length()), null));
        idle();
    }
}
