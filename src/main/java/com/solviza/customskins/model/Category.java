/*
 * One catalogue category: its id, display name and image file.
 */
package com.solviza.customskins.model;

public class Category {
	public int cid;
	public String categoryname;
	public String imagename;
}
