/*
 * Holds the Android permission names this package asks for, the request codes that
 * PermissionManager uses to match system results back to a permission, and intent-extra keys.
 */
package com.app.model.permission;

import android.Manifest;

public class PermissionConstants {

    public static String CAMERA = Manifest.permission.CAMERA;
    public static String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Each code is unique, so onRequestPermissionsResult can tell the five permissions apart by
     * code alone.
     */
    public static int CAMERA_REQUEST_CODE = 10;
    public static int RECORD_AUDIO_REQUEST_CODE = 20;
    public static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 30;
    public static int READ_PHONE_STATE_REQUEST_CODE = 40;
    public static int ACCESS_FINE_LOCATION_REQUEST_CODE = 50;

    public static String CAMERA_INTENT_EXTRA = "PERMISSION_INTENT_CAMERA";
    public static String RECORD_AUDIO_INTENT_EXTRA = "PERMISSION_INTENT_RECORD_AUDIO";
    public static String WRITE_STORAGE_INTENT_EXTRA = "PERMISSION_INTENT_WRITE_EXTERNAL_STORAGE";

}
