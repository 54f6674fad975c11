/*
 * Wraps a prepackaged SQLite database of skin categories and skin details, turning cursor rows
 * into Category and ProductsDetail objects and updating the favorite and pro flags. A caller
 * builds the adapter, calls createDatabase() to have DatabaseHandler prepare the database file,
 * then open() to obtain the writable handle that every query and update uses. Each read method
 * runs one query, copies every row into a model, closes the cursor and returns the result. close()
 * releases the helper's connection.
 */
package com.solviza.customskins.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solviza.customskins.helper.DatabaseHandler;
import com.solviza.customskins.model.Category;
import com.solviza.customskins.model.ProductsDetail;

import java.io.IOException;
import java.util.ArrayList;

public class DatabaseAdapter {
	private static String TAG = "TAG"; 
	private final Context mContext;
	private DatabaseHandler mDbHelper;
	/**
	 * Writable handle assigned only by open(); every query and update method dereferences it, so
	 * calling them before open() fails with a NullPointerException.
	 */
	private SQLiteDatabase mDb;

	public DatabaseAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DatabaseHandler(mContext);
		Log.d(TAG, "done");
	}

	/**
	 * Returns this so calls can be chained, for example new
	 * DatabaseAdapter(ctx).createDatabase().open(); an IOException from the helper is logged and
	 * rethrown as an unchecked Error, which ends the app unless caught.
	 */
	public DatabaseAdapter createDatabase() throws SQLException {
		try {
			Log.d(TAG, "create database");
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}
	
	/**
	 * The helper opens the database and closes it again before getWritableDatabase() is called, so
	 * mDb ends up as the helper's own managed handle; an SQLException is logged and rethrown
	 * unchanged.
	 */
	public DatabaseAdapter open() throws SQLException {
		try {
			Log.d(TAG, "Open");
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Stores value in isfavorite for the single row whose did matches; getFavoriteProducts() later
	 * selects rows where that column equals 1, so passing 1 marks a favorite and 0 clears it.
	 */
	public void favoriteSkins(int did, int value)
	{
		String qry = "update detail set isfavorite = "+ value +" where did =" + did;
		mDb.execSQL(qry);
	}
	
	/**
	 * No where clause, so every detail row gets ispro = 0 at once.
	 */
	public void buySkins()
	{
		// unlock skins
		String qry = "update detail set ispro = 0";		
		mDb.execSQL(qry);
	}
		
	/**
	 * Rows are sorted by the stored randomnumber column, so the order is fixed by the data rather
	 * than changing on each call; an empty table yields an empty list.
	 */
	public ArrayList<Category> getCategories() {
		ArrayList<Category> listCategory = new ArrayList<Category>();
		String orderBy = "randomnumber ASC";
		Cursor c = mDb.query("productcategory", null, null, null, null, null, orderBy);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					Category model = new Category();
					// Columns are read as text and parsed, so a null or non-numeric cid throws
					// NumberFormatException.
					model.cid = Integer.valueOf(c.getString(c.getColumnIndex("cid")));
					model.categoryname = c.getString(c.getColumnIndex("name"));
					model.imagename = c.getString(c.getColumnIndex("imagename"));
					listCategory.add(model);
				} while (c.moveToNext());
			}
		}
		if (c != null)
			c.close();
		return listCategory;
	}
	
	public ArrayList<ProductsDetail> getFavoriteProducts() {
		ArrayList<ProductsDetail> listDetail = new ArrayList<ProductsDetail>();
		String selection = "isfavorite = ?";
		String orderBy = "randomnumber ASC";
		// Only rows whose isfavorite equals the string "1" are returned, using the same
		// randomnumber ordering as the other lists.
		Cursor c = mDb.query("detail", null, selection, new String[] { "1" }, null,null, orderBy);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					ProductsDetail model = new ProductsDetail();
					model.did = Integer.valueOf(c.getString(c.getColumnIndex("did")));
					model.cid = Integer.valueOf(c.getString(c.getColumnIndex("cid")));
					model.name = c.getString(c.getColumnIndex("name"));
					model.src = c.getString(c.getColumnIndex("src"));
					model.src2 = c.getString(c.getColumnIndex("src2"));
					model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
					model.favorite = Integer.valueOf(c.getString(c.getColumnIndex("isfavorite")));
					model.ispro = Integer.valueOf(c.getString(c.getColumnIndex("ispro")));
					listDetail.add(model);
				} while (c.moveToNext());
			}
		}
		if (c != null)
			c.close();
		return listDetail;
	}
	
	public ArrayList<ProductsDetail> getProducts(int cid) {
		ArrayList<ProductsDetail> listDetail = new ArrayList<ProductsDetail>();
		String selection = "cid = ?";
		String orderBy = "randomnumber ASC";
		// The category id is bound as a selection argument; an unknown cid gives an empty list,
		// not null.
		Cursor c = mDb.query("detail", null, selection, new String[] { String.valueOf(cid) }, null,null, orderBy);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					ProductsDetail model = new ProductsDetail();
					model.did = Integer.valueOf(c.getString(c.getColumnIndex("did")));
					model.cid = Integer.valueOf(c.getString(c.getColumnIndex("cid")));
					model.name = c.getString(c.getColumnIndex("name"));
					model.src = c.getString(c.getColumnIndex("src"));
					model.src2 = c.getString(c.getColumnIndex("src2"));
					model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
					model.favorite = Integer.valueOf(c.getString(c.getColumnIndex("isfavorite")));
					model.ispro = Integer.valueOf(c.getString(c.getColumnIndex("ispro")));
					listDetail.add(model);
				} while (c.moveToNext());
			}
		}
		if (c != null)
			c.close();
		return listDetail;
	}
	
	/**
	 * Never returns null: with no matching row the caller gets a ProductsDetail with default field
	 * values, and because the loop builds a fresh model per row, only the last matching row's
	 * values are returned.
	 */
	public ProductsDetail getProductDetail(int did) {
		ProductsDetail model = new ProductsDetail();
		String query = "select * from detail where did ="+did;
		Cursor c = mDb.rawQuery(query, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					model = new ProductsDetail();
					model.did = Integer.valueOf(c.getString(c.getColumnIndex("did")));
					model.cid = Integer.valueOf(c.getString(c.getColumnIndex("cid")));
					model.name = c.getString(c.getColumnIndex("name"));
					model.src = c.getString(c.getColumnIndex("src"));
					model.src2 = c.getString(c.getColumnIndex("src2"));
					model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
					model.favorite = Integer.valueOf(c.getString(c.getColumnIndex("isfavorite")));
					model.ispro = Integer.valueOf(c.getString(c.getColumnIndex("ispro")));
				} while (c.moveToNext());
			}
		}
		if (c != null)
			c.close();
		return model;

	}
}
