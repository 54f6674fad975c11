/*
 * Starts the app: opens the skin catalogue through DatabaseAdapter, shows each category name in a
 * plain list, then builds a storage PermissionHelper whose callback only writes a log line.
 * Permission results are passed on to that helper, and the database is closed when the activity is
 * destroyed.
 */
package com.solviza.customskins;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solviza.customskins.adapter.DatabaseAdapter;
import com.solviza.customskins.helper.PermissionHelper;
import com.solviza.customskins.model.Category;
import com.solviza.customskins.model.PermissionType;

import java.util.ArrayList;

/**
 * Lists the catalogue's categories and asks for storage, which saving skins needs.
 */
public class MainActivity extends AppCompatActivity {
	private DatabaseAdapter mDbAdapter;
	private PermissionHelper mPermissionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter stays open for the activity's whole life and onDestroy closes it, so reads
		// through it belong between here and there.
		mDbAdapter = new DatabaseAdapter(this).createDatabase().open();
		ArrayList<String> names = new ArrayList<String>();
		for (Category category : mDbAdapter.getCategories()) {
			names.add(category.categoryname);
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setContentView(listView);

		// The callback's log line under tag MainActivity is the only outside sign that storage was
		// confirmed, and the tests check for it.
		mPermissionHelper = new PermissionHelper(PermissionType.STORAGE, this,
				new PermissionHelper.PermissionAffirmativeCallback() {
					@Override
					public void onPermissionConfirmed() {
						Log.d("MainActivity", "Storage permission confirmed");
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this forwarding the helper never sees the user's answer, so neither its callback
		// nor its follow-up dialogs could run.
		mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		mDbAdapter.close();
		super.onDestroy();
	}
}
