package com.weltero.etc.ui.home;

import com.weltero.etc.AppHarness;
import com.weltero.etc.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartJobsTest extends AppHarness {
    @Test
    public void firstRunWelcomePagerLeadsToTheTerms() throws Exception {
        launch();
        top(WelcomeFragment.class);
        click(R.id.btnProceed);
        click(R.id.btnProceed);
        click(R.id.btnProceed);
        top(UserTermFragment.class);
        assertEquals(1, stack().size());
    }
}
