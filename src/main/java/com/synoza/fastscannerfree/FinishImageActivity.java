package com.synoza.fastscannerfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synoza.activity.common.PageActivity;
import com.synoza.activity.common.SharingActivity;
import com.synoza.camera.CameraActivity;
import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;

import honey.appstuners.scanner.seven.R;

/**
 * The screen of a new document after its first page is saved. Pages added from here come back to
 * it when their preview closes. Leaving it ends the document, so the next scan starts a new one.
 */
public class FinishImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_image_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScanDoc currentDoc = DocManager.getInstance().getCurrentDoc();
		// The document is gone when its last page was deleted in the page view.
		if (currentDoc == null) {
			finish();
			return;
		}
		setTitle(currentDoc.getDocName());
		TextView pageCount = (TextView) findViewById(R.id.finish_page_count);
		pageCount.setText(currentDoc.getListOfPages().size() + " page(s)");
	}

	public void addPage(View view) {
		startActivity(new Intent(this, CameraActivity.class));
	}

	public void viewPages(View view) {
		Intent pageIntent = new Intent(this, PageActivity.class);
		pageIntent.putExtra("CURRENT_PAGE_INDEX", 0);
		startActivity(pageIntent);
	}

	public void share(View view) {
		// -1 shares the whole document.
		SharingActivity.currentPage = -1;
		startActivity(new Intent(this, SharingActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			DocManager.getInstance().setCurrentDoc(null);
		}
	}
}
