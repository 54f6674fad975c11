/*
 * Tests DatabaseAdapter on the catalogue shipped in assets. The tests take it to hold categories
 * Animals (cid 2) and Heroes, and skins Knight (did 1) and Ninja (did 2) in category 1 and Fox
 * (did 3) in category 2. Each test opens its own adapter after MainActivity has started and closes
 * it afterwards.
 */
package com.solviza.customskins.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solviza.customskins.MainActivity;
import com.solviza.customskins.model.Category;
import com.solviza.customskins.model.ProductsDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {
	private DatabaseAdapter adapter;

	@Before
	public void openFromRunningApp() {
		// Starting the activity first makes the database copy happen before this adapter opens.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		adapter = new DatabaseAdapter(activity).createDatabase().open();
	}

	@After
	public void closeAdapter() {
		adapter.close();
	}

	/**
	 * Joins skin names with single spaces in list order, so one string checks both content and
	 * order; an empty list gives an empty string.
	 */
	private static String names(List<ProductsDetail> skins) {
		StringBuilder names = new StringBuilder();
		for (ProductsDetail skin : skins) names.append(skin.name).append(' ');
		return names.toString().trim();
	}

	@Test
	public void laterStartKeepsTheCopiedCatalogue() {
		adapter.favoriteSkins(1, 1);
		adapter.close();
		// A fresh adapter must still see the favourite set above, which would fail if the existing
		// file were copied over again.
		adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
		assertEquals("Knight", names(adapter.getFavoriteProducts()));
	}

	@Test
	public void failedCopyBecomesError() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File databases = context.getDatabasePath("customskins.db").getParentFile();
		// Swapping the databases directory for a plain file makes opening the copy's output fail;
		// createDatabase must turn that failure into an Error with message UnableToCreateDatabase.
		for (File file : databases.listFiles()) file.delete();
		assertTrue(databases.delete() && databases.createNewFile());
		try {
			new DatabaseAdapter(context).createDatabase();
			fail("copy into a plain file succeeded");
		} catch (Error expected) {
			assertEquals("UnableToCreateDatabase", expected.getMessage());
		}
	}

	@Test
	public void categoriesInRandomnumberOrder() {
		List<Category> categories = adapter.getCategories();
		assertEquals(2, categories.size());
		// Animals has cid 2 yet comes first, so ordering is by randomnumber, not by id.
		assertEquals(2, categories.get(0).cid);
		assertEquals("Animals", categories.get(0).categoryname);
		assertEquals("animals.png", categories.get(0).imagename);
		assertEquals("Heroes", categories.get(1).categoryname);
	}

	@Test
	public void productsOfOneCategoryInRandomnumberOrder() {
		List<ProductsDetail> skins = adapter.getProducts(1);
		assertEquals("Ninja Knight", names(skins));
		ProductsDetail ninja = skins.get(0);
		assertEquals(2, ninja.did);
		assertEquals(1, ninja.cid);
		assertEquals("ninja.png", ninja.src);
		assertEquals("ninja_back.png", ninja.src2);
		assertEquals(1, ninja.randomNumber);
		assertEquals(0, ninja.favorite);
		assertEquals(1, ninja.ispro);
		// An unknown category gives an empty list, not null.
		assertTrue(adapter.getProducts(99).isEmpty());
	}

	@Test
	public void productDetailOrBlank() {
		ProductsDetail fox = adapter.getProductDetail(3);
		assertEquals(3, fox.did);
		assertEquals(2, fox.cid);
		assertEquals("Fox", fox.name);
		assertEquals("fox_back.png", fox.src2);
		// A missing id gives a blank object with default fields, not null.
		ProductsDetail none = adapter.getProductDetail(99);
		assertEquals(0, none.did);
		assertNull(none.name);
	}

	@Test
	public void favouritesFollowTheFlag() {
		assertTrue(adapter.getFavoriteProducts().isEmpty());
		adapter.favoriteSkins(1, 1);
		adapter.favoriteSkins(3, 1);
		assertEquals("Fox Knight", names(adapter.getFavoriteProducts()));
		assertEquals(1, adapter.getProductDetail(3).favorite);
		adapter.favoriteSkins(1, 0);
		assertEquals("Fox", names(adapter.getFavoriteProducts()));
	}

	@Test
	public void buyingUnlocksEverySkin() {
		adapter.buySkins();
		// Ids 1 to 3 are every shipped skin, so each must end unlocked.
		for (int did = 1; did <= 3; did++) {
			assertEquals(0, adapter.getProductDetail(did).ispro);
		}
	}
}
