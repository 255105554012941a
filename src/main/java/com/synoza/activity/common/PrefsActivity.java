/*
 * Builds the settings screen from R.xml.prefs and wires up three entries: help, ask a question,
 * and attachment file size. Help opens HelpActivity. The question entry starts a send intent whose
 * subject is built from the app's edition and store flags on AppController. The attachment-size
 * list keeps its summary set to the label of the chosen entry. The click listeners return false,
 * which leaves the preferences' own click handling to run as well.
 */
package com.synoza.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import honey.appstuners.scanner.seven.R;

public class PrefsActivity extends PreferenceActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		addPreferencesFromResource(R.xml.prefs);	
		
		// findPreference results are used without null checks, so every key used here must exist
		// in the prefs XML.
		Preference helpPref = findPreference("helpKey");
		helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		      public boolean onPreferenceClick(Preference preference) {
		    	 
		    	  Intent help = new Intent(PrefsActivity.this, HelpActivity.class);    	
				  startActivity(help);
		    	  
		    	  return false;
		      }
		    });
		
		Preference askQuestionPref = findPreference("askQuestionKey");
		askQuestionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		      public boolean onPreferenceClick(Preference preference) {
		    	  Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    	  // The cast requires the manifest's application class to be AppController.
		    	  AppController app = (AppController)PrefsActivity.this.getApplication();  
		    	  String subject = "Question about HD Document Scanner";
		    	  
		    	  // Only the non-free edition changes the base subject text; the free branches set
		    	  // the same text as the initial value.
		    	  if(app.isFastScannerFreeAndroidVersion()){
		    		if(app.isBoughtRemoveAdsProduct() == false){
		    			subject = "Question about HD Document Scanner";
		    		}else {
		    			subject = "Question about HD Document Scanner";
		    		}
		    	  }else {
		    		  subject = "Question about HD Document Scanner Pro";
		    	  }
		    	  
		    	  // Exactly one store suffix is appended after the edition text, and the last
		    	  // branch covers any store not flagged.
		    	  if (app.isAmazonStore()) {
		    		  subject += " for Amazon";
		    	  } else if (app.isBlackBerryStore()) {
		    		  subject += " for Blackberry";
		    	  } else {
		    		  subject += " for Google Play";
		    	  }
		    	  
				  sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				  sendIntent.setType("plain/text");
				  String[] reciver = new String[]{"support@scanner.example"};
				  sendIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
				  startActivity(sendIntent);				  
		    	  return false;
		      }
		});
		
		Preference attachFileSizeRef = findPreference("attachFileSizeKey");	
		// Set summary to be the user-description for the selected value
		if(attachFileSizeRef instanceof ListPreference){
			ListPreference listPref = (ListPreference)attachFileSizeRef;
			// Sets the summary at creation, because the change listener below fires only on later
			// changes.
			attachFileSizeRef.setSummary(listPref.getEntry());
		}
		attachFileSizeRef.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	         /**
	          * Called when the value for the preference changes.
	          */
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	            String textValue = newValue.toString();

	            ListPreference listPreference = (ListPreference)preference;
	            // findIndexOfValue returns -1 for a value that is not among the entry values, and
	            // the check below then clears the summary instead of indexing out of range.
	            int index = listPreference.findIndexOfValue(textValue);

	            CharSequence[] entries = listPreference.getEntries();
	            preference.setSummary(index >= 0 ? entries[index] : null);
	            // Returning true lets the new value be stored.
	            return true;
	        }
	    });
			
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {       
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
		
}
