/*
 * Lists the apps that can receive several PDFs at once and shares the document's exported PDFs
 * with the one the user taps. loadApps queries activities for a multi-item PDF send intent and
 * shows them through AppsAdapter. A tap points that same intent at the chosen app, and
 * sharingAsPDFs shows a progress dialog while a worker thread asks SharingManager for the URI
 * list. The main-thread handler then closes the dialog, adds the subject and URIs, and launches
 * the app. shareIntent, uris and progress are shared across these steps and reused on every tap.
 */
package com.synoza.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.document.DocManager;
import com.synoza.document.SharingManager;

import honey.appstuners.scanner.seven.R;

import java.util.ArrayList;
import java.util.List;

public class SharingMultipleItemsActivity extends Activity {
	
	/**
	 * Resolved activities in query order; list positions index straight into this list, which the
	 * adapter also holds.
	 */
	List<ResolveInfo>mApps;
	/**
	 * One intent serves both the query and the send, so each tap only changes its target class and
	 * the last tap decides the receiver.
	 */
	Intent shareIntent;
	public Handler handler;
	ProgressDialog progress;
	public static int currentPage = -1;
	/**
	 * Written by the worker thread and read by the handler after the message arrives.
	 */
	ArrayList<Uri> uris;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharing_multiple_items);
		getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		// Must follow setContentView, since loadApps looks up the list view in that layout.
		loadApps();
		// Delete all generated PDF from DOCs folder
		DocManager.deleteAllPDFFiles();
		
		// The handler is built on the main thread, so handleMessage runs there; the worker thread
		// in sharingAsPDFs sends this instance's handler a message only after uris is filled, which
		// keeps the dialog and startActivity calls on the UI thread.
		handler = new Handler() {
        	@Override 
			public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		progress.dismiss();
        		// Extras are put again on each send; the same keys replace the earlier values.
        		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Scanned by " + getResources().getString(R.string.app_name) + " app!");
    			shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
    			startActivity(shareIntent);
        	}
		};
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sharing_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	//go back to previous activity
            finish();
            break;
        case R.id.help:
        	this.openHelp();
        	break;
        default:
            break;
        }

        // Home has already called finish; the super call still gets the item and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
	
	private void openHelp() {
    	Intent helpIntent = new Intent(this, SharingGuideActivity.class);
    	startActivity(helpIntent);
    }
	
	private void loadApps() {
		// Querying with the intent that is later sent means every listed app accepts a multi-item
		// PDF send.
		shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("application/pdf");
		mApps = getPackageManager().queryIntentActivities(shareIntent, 0);
		ListView listView = (ListView)findViewById(R.id.listSharingApps);
		listView.setAdapter(new AppsAdapter(this, mApps));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				ResolveInfo resolveInfo = mApps.get(pos);
				// An explicit component sends the intent straight to the tapped app without a
				// system chooser.
				shareIntent.setClassName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				sharingAsPDFs();
			}	
		});
	}

	/**
	 * Takes the extension from the URL and looks up its MIME type, e.g. "docs/scan.pdf" gives
	 * "pdf" and then "application/pdf"; an unknown or absent extension gives null.
	 */
	public static String getMimeType(String url) {
	    String type = null;
	    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (ext != null) {
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(ext);
	    }
	    return type;
	}

	private void sharingAsPDFs(){
		// Cleared so the handler never sees a list from an earlier share.
		uris = null;
		// Indeterminate dialog, kept in a field so the handler and onDestroy can dismiss it.
		progress = ProgressDialog.show(this, "Sharing", "Exporting to PDF...", true);
		new Thread(new Runnable() {
			public void run () {
				SharingManager sharingManager = SharingManager.getInstance();
				uris = sharingManager.getUrisListForSharing(SharingMultipleItemsActivity.this);
				// The message carries no data; only its arrival tells the handler the list is
				// ready.
				handler.sendEmptyMessage(0);
			}
		}).start();
	    
	}
	@Override
	protected void onDestroy() {
		// A dialog left showing would outlive this screen's window and fail when the export ends.
		if (progress != null) progress.dismiss();
		super.onDestroy();
	}

	/**
	 * Turns each ResolveInfo into a row with the app's icon and label, reusing rows through
	 * ViewHolder.
	 */
	@SuppressLint("InflateParams")
	public class AppsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ResolveInfo> mApps;
		
		public AppsAdapter(Context context, List<ResolveInfo> apps) {
			inflater = LayoutInflater.from(context);
			mApps = apps;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				// Inflated without a parent, so the root's layout params from XML are not applied.
				convertView = inflater.inflate(R.layout.sharing_item, null);
				holder = new ViewHolder();
				holder.textLabel = (TextView)convertView.findViewById(R.id.title);
				holder.iconImage = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its holder in the tag, which avoids repeated findViewById
				// calls.
				holder = (ViewHolder)convertView.getTag();
			}
			ResolveInfo resolveInfo = mApps.get(position);
			
			// Icon and label are loaded through the outer activity's package manager each time a
			// row is bound.
			holder.iconImage.setImageDrawable(resolveInfo.loadIcon(getPackageManager()));
			holder.textLabel.setText(resolveInfo.loadLabel(getPackageManager()));
			
			return convertView;
		}

		@Override
		public final int getCount() {
			return mApps.size();
		}

		@Override
		public final Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The position is the id, so ids are not stable if the list changes.
			return position;
		}
		
		class ViewHolder {
			ImageView iconImage;
			TextView textLabel;
		}
	}
}
