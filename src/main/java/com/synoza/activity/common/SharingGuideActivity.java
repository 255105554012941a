/*
 * Reuses the help screen, but shows the sharing guide layout in place of the help text.
 */
package com.synoza.activity.common;

import honey.appstuners.scanner.seven.R;

/**
 * Shows how sharing works.
 */
public class SharingGuideActivity extends HelpActivity {

	@Override
	protected int getHelpLayout() {
		return R.layout.sharing_guide_activity;
	}
}
