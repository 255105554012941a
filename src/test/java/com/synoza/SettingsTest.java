/*
 * Opens PrefsActivity and clicks its preference rows by list position through the shadow ListView,
 * then checks the started intents, the summaries and the values FastScannerUtils reads. The
 * positions 0 help, 1 mail, 2 attachment size and 3 auto-detect borders follow the on-screen
 * order, so reordering the preferences breaks these tests.
 */
package com.synoza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import com.synoza.activity.common.HelpActivity;
import com.synoza.activity.common.PrefsActivity;
import com.synoza.utils.FastScannerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private PrefsActivity prefs;
	private ShadowListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		list = shadowOf(prefs.getListView());
	}

	/** Help opens its screen, a question goes by mail, the attachment size shows and saves its entry. */
	@Test
	public void settingsOpenHelpMailAndSize() {
		list.performItemClick(0);
		Intent help = shadowOf(prefs).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The help intent is launched as well, to check that the help screen builds.
		Robolectric.buildActivity(HelpActivity.class, help).setup();
		list.performItemClick(1);
		Intent mail = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@scanner.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Question about HD Document Scanner for Google Play", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Preference size = prefs.findPreference("attachFileSizeKey");
		// Before any choice, the summary shows the default entry, Medium at 1280 px.
		assertEquals("Medium (1280 px)", size.getSummary().toString());
		list.performItemClick(2);
		// The list preference builds its dialog through UI-thread tasks, which must run before the
		// latest dialog can be read.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		// Entry 2 is Large; its stored value 1920 is what getAttachmentFileSize returns.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals("Large (1920 px)", size.getSummary().toString());
		assertEquals(1920, FastScannerUtils.getAttachmentFileSize(prefs));
	}

	/** Unticking auto-detect borders turns the setting off. */
	@Test
	public void autoDetectBordersTurnsOff() {
		// Auto-detect borders is on by default, so the single click turns it off.
		assertTrue(FastScannerUtils.isAutoDetectBorders(prefs));
		list.performItemClick(3);
		assertFalse(FastScannerUtils.isAutoDetectBorders(prefs));
	}
}
