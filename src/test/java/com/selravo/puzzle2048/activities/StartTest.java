/*
 * Robolectric tests cover the dialogs that MainActivity shows at start. They restart or relaunch
 * the activity and compare the latest dialog's text. The cookie notice must show once only. The
 * rate prompt must come at the fifth start, come again after a neutral answer, and never come
 * after a negative one.
 */
package com.selravo.puzzle2048.activities;

import static com.selravo.puzzle2048.activities.Driver.*;
import static org.junit.Assert.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.puzzle2048.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the app shows as it starts: the cookie notice and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theCookieNoticeShowsAtTheFirstStartOnly() throws Exception {
		ActivityController<MainActivity> first = launch();
		assertEquals(first.get().getString(R.string.msg_cookies), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		first.pause().stop().destroy();

		launch();
		assertNull(dialogText());
	}

	@Test
	public void theRatePromptComesAtTheFifthStartUntilDeclined() throws Exception {
		ActivityController<MainActivity> controller = start();
		// restartsUntilPrompt counts the restart that shows the prompt, and the first start is one
		// more, so the prompt comes at start 5.
		assertEquals(5, 1 + restartsUntilPrompt(controller));
		// The neutral answer postpones the prompt, and the count starts over for another five
		// starts.
		answer(DialogAction.NEUTRAL);
		assertEquals(5, restartsUntilPrompt(controller));
		answer(DialogAction.NEGATIVE);
		for (int start = 0; start < 5; start++) {
			restart(controller);
			assertNull(dialogText());
		}
	}

	/** Restarts the activity until the rate prompt shows (ten times at most), and counts the restarts. */
	private static int restartsUntilPrompt(ActivityController<MainActivity> controller) {
		String prompt = controller.get().getString(R.string.rate_msg);
		int restarts = 1;
		// The cap of ten ends the loop if the prompt never shows, and the count then returns as 10
		// so the assertion fails.
		while (restarts < 10 && !prompt.equals(restart(controller)))
			restarts++;
		return restarts;
	}

	private static String restart(ActivityController<MainActivity> controller) {
		// A full pause, stop, restart and resume cycle counts as a new start for the prompt logic.
		controller.pause().stop().restart().resume();
		idle();
		return dialogText();
	}

	private static void answer(DialogAction action) {
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
		idle();
	}
}
