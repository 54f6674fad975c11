/*
 * One skin row with category id, two images and flags.
 */
package com.solviza.customskins.model;

public class ProductsDetail {
	public int did;
	public int cid;
	public String name;
	public String src;
	public String src2;
	public int randomNumber;
	public int favorite;
	public int ispro;
}
