/*
 * Runs Android's runtime permission flow for one of three permissions (location, phone call,
 * external storage) chosen by a PermissionType. The constructor picks the permission, request code
 * and dialog texts, then checks straight away: if the permission is held or the device is below
 * Marshmallow, the callback fires during construction; otherwise the system request dialog is
 * shown or, after a permanent denial, a dialog leading to the app's settings. The hosting activity
 * must forward its onRequestPermissionsResult to this object, which fires the callback on a grant
 * or offers a retry after a plain denial.
 */
package com.solviza.customskins.helper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.solviza.customskins.model.PermissionType;
import com.solviza.customskins.utils.SharedPref;

public class PermissionHelper {

    public interface PermissionAffirmativeCallback{
        void onPermissionConfirmed();
    }

    private Activity mActivity;
    private PermissionAffirmativeCallback mAffirmativeCallback;

    private int mRequestCode;
    private String mManifestPermission;

    private String mDeniedMsg;
    private String mDeniedNeverAskTitle;
    private String mDeniedNeverAskMsg;
	/**
	 * Persists a per-permission "asked before" flag, the only way to tell a first request from a
	 * "never ask again" denial, since both report no rationale.
	 */
	private SharedPref sharedPref;

    /**
     * Distinct request codes let onRequestPermissionsResult ignore results meant for other
     * requests made by the same activity.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 200;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 201;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 202;

    public static PermissionHelper permissionHelper(PermissionType type, Activity activity, PermissionAffirmativeCallback affirmativeCallback){
        return new PermissionHelper(type, activity, affirmativeCallback);
    }

    public PermissionHelper(PermissionType type, Activity activity, PermissionAffirmativeCallback  affirmativeCallback) {

        if (type == PermissionType.LOCATION){
            mManifestPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            mRequestCode = PERMISSIONS_REQUEST_LOCATION;
            mDeniedMsg = "Without this permission the app is unable to find your location." +
                    "Are you sure you want to deny this permission?";
            mDeniedNeverAskTitle = "Unable to locate your position";
            mDeniedNeverAskMsg = "You have denied the permission for location access. Please go to app settings and allow permission";
        } else if (type == PermissionType.CALL){
            mManifestPermission = Manifest.permission.CALL_PHONE;
            mRequestCode = PERMISSIONS_REQUEST_CALL_PHONE;
            mDeniedMsg = "Without this permission the app is unable to make call." +
                    "Are you sure you want to deny this permission?";
            mDeniedNeverAskTitle = "Unable to make call";
            mDeniedNeverAskMsg = "You have denied the permission for calling. Please go to app settings and allow permission";
        } else if (type == PermissionType.STORAGE){
	        mManifestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	        mRequestCode = PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
	        mDeniedMsg = "Without this permission the app is unable to save skins." +
			        "Are you sure you want to deny this permission?";
	        mDeniedNeverAskTitle = "Unable to save skin";
	        mDeniedNeverAskMsg = "You have denied the permission for external storage. Please go to app settings and allow permission";
        }

        mActivity = activity;
        mAffirmativeCallback = affirmativeCallback;

        sharedPref = new SharedPref(mActivity);

        // Checking in the constructor means the callback may run before the constructor returns,
        // so the caller must be ready for it.
        checkPermission();
    }

    private void checkPermission(){

        // Below Marshmallow, permissions are granted at install time, so the code skips to the
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check permission 1st time
            int permission = ActivityCompat.checkSelfPermission(mActivity, mManifestPermission);
	        Log.i("PermissionHelper", mManifestPermission);

	        Log.d("PermissionHelper", "permission: %d"+ permission);
            boolean should = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mManifestPermission);
            Log.d("PermissionHelper","shouldShowRequestPermissionRationale: %s"+String.valueOf(should));

            // Three cases when not granted: rationale true means an earlier plain denial, so ask
            // again; no rationale and no saved flag means first request; no rationale with the
            // flag set means "never ask again".
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (should) {
                    Log.d("PermissionHelper","should show raltionale, but here now, just promopt ask again");
                    requestPermission();
                } else if (!sharedPref.getBoolPref("firsttime" + mManifestPermission)) {
	                // The flag is saved before requesting, so if the user later denies
	                // permanently, the next check lands in the settings branch.
	                sharedPref.saveBoolPref("firsttime" + mManifestPermission, true);
                    Log.d("PermissionHelper","rationale flase, but first time, so we request window");
                    requestPermission();
                } else {
                    Log.d("PermissionHelper","user denied with never ask again, need show settings choose");
                    promptSettings();
                }
                // Returns without the callback; a grant made in the system dialog arrives later
                // through onRequestPermissionsResult.
                return;
            }
        }

        //permission granted here (< Marshmallow  OR  permission has been granted)
        if (mAffirmativeCallback!=null) mAffirmativeCallback.onPermissionConfirmed();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{mManifestPermission},
                mRequestCode);
    }

    /**
     * Only the first entry of grantResults is read because requestPermission() always asks for one
     * permission; an empty array, as when the request is interrupted, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == mRequestCode){
	        Log.i("PermissionHelper", mManifestPermission);
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermissionHelper", "Permission granted");
                    if (mAffirmativeCallback!=null) mAffirmativeCallback.onPermissionConfirmed();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mManifestPermission);
                    Log.d("PermissionHelper","onRequestPermissionsResult - shouldShowRequestPermissionRationale: %s"
                                    + String.valueOf(should));
                    // Rechecking rationale after the denial separates a plain denial (true) from
                    // one where the user also chose never to be asked again (false).
                    if (should) {
                        // user denied WITHOUT never ask again
                        // this is a good place to explain the user why we need the permission and
                        // ask if he want to try again.

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("Permission Denied");
                        builder.setMessage(mDeniedMsg);
                        builder.setPositiveButton("I'M SURE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Re-try starts a fresh system request with the same code, so its result
                        // comes back through this method again.
                        builder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermission();
                            }
                        });
                        builder.show();
                    } else {
                        // user denied with never ask again

                        promptSettings();
                    }
                }
            }
        }
    }

    /**
     * Shown when the system will no longer display its own dialog; Cancel just closes it without
     * calling the callback.
     */
    private void promptSettings() {
        // show our dialog and if he press ok, direct him to the app settings

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mDeniedNeverAskTitle);
        builder.setMessage(mDeniedNeverAskMsg);
        builder.setPositiveButton("go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToSettings();
            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.show();
    }

    /**
     * Opens this app's details page in system settings, where the permission can be granted by
     * hand; the package name comes from the activity so the URI matches the running app.
     */
    private void goToSettings() {
        //direct the user to the settings of our app - where he can give the permission

        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()) );
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // Starts the settings screen as a new task, separate from this app's back stack.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(myAppSettings);
    }
}
