/*
 * Kinds of runtime permission that PermissionHelper can ask for.
 */
package com.solviza.customskins.model;

public enum PermissionType {
	LOCATION, CALL, STORAGE
}
