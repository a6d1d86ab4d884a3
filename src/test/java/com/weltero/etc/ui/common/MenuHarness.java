package com.weltero.etc.ui.common;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

/** AppHarness with the taps these tests share: a slide-menu row, a list row by its text, a member's login. */
public abstract class MenuHarness extends AppHarness {
    /** Taps the slide-menu row that shows the text. */
    protected void menu(String text) throws InterruptedException {
        ListView listView = activity.findViewById(R.id.lvSlideMenu);
        tapRow(listView, text);
    }

    /** Taps the row of a list of the top screen that shows the text. */
    protected void row(int listId, String text) throws InterruptedException {
        tapRow(view(listId), text);
    }

    private void tapRow(ListView listView, String text) throws InterruptedException {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, listView)).contains(text)) {
                listView.performItemClick(adapter.getView(i, null, listView), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Logs the member in from the slide menu's login row. */
    protected void login(String account, String password) throws InterruptedException {
        menu(activity.getString(R.string.slidemenu_mainfunc11));
        type(R.id.etLoginID, account);
        type(R.id.etLoginPwd, password);
        click(R.id.btnLoginSubmit);
    }
}
