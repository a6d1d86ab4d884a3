/*
 * Stand-in for io.card.payment.CardIOApplicationState, a class of a card.io fork that no registry
 * serves (the public io.card:android-sdk 5.5.1, which this project uses, has no such class). It
 * holds the one setting the payment kit hands the scanner: the state list drawable of its back
 * button. Written from its caller (WalletKitViewControlManager.showCardIOScreen).
 */
package io.card.payment;

import android.graphics.drawable.StateListDrawable;

public final class CardIOApplicationState {

    private static final CardIOApplicationState instance = new CardIOApplicationState();

    private StateListDrawable btnBackStateListDrawable;

    private CardIOApplicationState() {
    }

    public static CardIOApplicationState getInstance() {
        return instance;
    }

    public void setBtnBackStateListDrawable(StateListDrawable btnBackStateListDrawable) {
        this.btnBackStateListDrawable = btnBackStateListDrawable;
    }
}
