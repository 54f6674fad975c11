/*
 * Starts MainActivity under Robolectric and checks both effects of start-up. The list shows the
 * two shipped category names in randomnumber order. The first permission request is for external
 * storage with code 202.
 */
package com.solviza.customskins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startListsCategoriesInRandomnumberOrderAndAsksForStorage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// setContentView placed the ListView directly under android.R.id.content, so child 0 is
		// the list.
		ListView list = (ListView) content.getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Animals", list.getAdapter().getItem(0));
		assertEquals("Heroes", list.getAdapter().getItem(1));

		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals(202, request.requestCode);
	}
}
