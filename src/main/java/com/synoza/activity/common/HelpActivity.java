/*
 * Shows a help layout with an Up button in the action bar that closes the screen; subclasses swap
 * the layout by overriding getHelpLayout, which onCreate reads once.
 */
package com.synoza.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import honey.appstuners.scanner.seven.R;

/**
 * Shows the app's help text.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getHelpLayout());
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The layout holding the help text.
	 */
	protected int getHelpLayout() {
		return R.layout.help_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up ends this screen with finish() and goes back to the caller.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
