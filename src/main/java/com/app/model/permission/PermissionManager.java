/*
 * Asks for Android runtime permissions and routes each grant or denial to a listener through one
 * shared instance. A request first checks whether the permission is already held. If it is, the
 * listener is told at once. If not, the listener is stored in the slot for that permission and the
 * system request goes out under the given code. The system's result must then be passed to
 * onRequestPermissionsResult, which picks the stored listener by request code and reports on the
 * first result only. The two batch methods ask for several permissions under one code and store no
 * listeners.
 */
package com.app.model.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.app.model.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Created on the first getInstance call and then shared, so listener slots persist between
     * requests.
     */
    private static PermissionManager instance = null;

    public static PermissionManager getInstance() {
        if (instance == null)
            instance = new PermissionManager();

        return instance;
    }

    /**
     * One slot per permission: a second pending request for the same permission replaces the first
     * listener, which will then never be called.
     */
    private PermissionListener cameraListener = null;
    private PermissionListener recordAudioListener = null;
    private PermissionListener writeStorageListener = null;
    private PermissionListener readPhoneStateListener = null;
    private PermissionListener fineLocationListener = null;

    private PermissionManager() {
    }

    /**
     * Before API 23 (M) permissions are granted at install time, so this returns true without
     * asking the system.
     */
    public boolean checkPermission(Activity act, String permission) {
        if (!isRuntimePermissionNeeded())
            return true;

        if (isPermissionGranted(act, permission))
            return true;

        return false;
    }

    /**
     * Same check, but against the app's current activity from AppContextHolder.
     */
    public boolean checkPermission(String permission) {
        if (!isRuntimePermissionNeeded())
            return true;

        if (isPermissionGranted(null, permission))
            return true;

        return false;
    }

    public boolean isPermissionGranted(Activity act, String permission) {
        int checkPermissionCode = -1;
        // Without an explicit activity, the app's current activity is used
        if (act == null) {
            checkPermissionCode = AppContextHolder.get().getCurrentActivity().checkSelfPermission(permission);
        } else {
            checkPermissionCode = act.checkSelfPermission(permission);
        }
        return checkPermissionCode == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRuntimePermissionNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A listener is stored only when the permission string equals one of the five constants; any
     * other permission is still requested, but no slot holds its listener. Results are later
     * routed by requestCode, not by the permission, so the caller must pass the code paired with
     * the permission in PermissionConstants, or the result lands in another slot.
     */
    public void requestPermission(Activity act, String permission, int requestCode, PermissionListener onPermissionListener) {
        if (!checkPermission(act, permission)) {
            if (permission.equals(PermissionConstants.CAMERA)) {
                cameraListener = onPermissionListener;
            } else if (permission.equals(PermissionConstants.RECORD_AUDIO)) {
                recordAudioListener = onPermissionListener;
            } else if (permission.equals(PermissionConstants.WRITE_EXTERNAL_STORAGE)) {
                writeStorageListener = onPermissionListener;
            } else if (permission.equals(PermissionConstants.READ_PHONE_STATE)) {
                readPhoneStateListener = onPermissionListener;
            } else if (permission.equals(PermissionConstants.ACCESS_FINE_LOCATION)) {
                fineLocationListener = onPermissionListener;
            }

            // A null act falls back to the app's current activity, matching how
            // isPermissionGranted resolves it.
            if (act == null) {
                AppContextHolder.get().getCurrentActivity().requestPermissions(new String[]{permission}, requestCode);
            } else {
                act.requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            // Already granted (or pre-M): the listener is called at once, on the caller's thread,
            // and no dialog is shown.
            onPermissionListener.onGranted();
        }
    }

    /**
     * Results with a null or empty grant array, which can happen when the request is interrupted,
     * call no listener at all. Codes other than the five constants are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == PermissionConstants.CAMERA_REQUEST_CODE) {
                // Only grantResults[0] is read, since each single request asks for one permission.
                // For example, code 10 with result PERMISSION_GRANTED calls
                // cameraListener.onGranted, and any other value calls onDenied.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraListener.onGranted();
                } else {
                    cameraListener.onDenied();
                }
            } else if (requestCode == PermissionConstants.RECORD_AUDIO_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordAudioListener.onGranted();
                } else {
                    recordAudioListener.onDenied();
                }
            } else if (requestCode == PermissionConstants.WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writeStorageListener.onGranted();
                } else {
                    writeStorageListener.onDenied();
                }
            } else if (requestCode == PermissionConstants.READ_PHONE_STATE_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readPhoneStateListener.onGranted();
                } else {
                    readPhoneStateListener.onDenied();
                }
            } else if (requestCode == PermissionConstants.ACCESS_FINE_LOCATION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fineLocationListener.onGranted();
                } else {
                    fineLocationListener.onDenied();
                }
            }
        }
    }

    public void requestCameraPermission(PermissionListener onPermissionListener) {
        requestPermission(null, PermissionConstants.CAMERA, PermissionConstants.CAMERA_REQUEST_CODE, onPermissionListener);
    }

    public void requestCameraPermission(Activity act, PermissionListener onPermissionListener) {
        requestPermission(act, PermissionConstants.CAMERA, PermissionConstants.CAMERA_REQUEST_CODE, onPermissionListener);
    }

    public void requestRecordAudioPermission(PermissionListener onPermissionListener) {
        requestPermission(null, PermissionConstants.RECORD_AUDIO, PermissionConstants.RECORD_AUDIO_REQUEST_CODE, onPermissionListener);
    }

    public void requestRecordAudioPermission(Activity act, PermissionListener onPermissionListener) {
        requestPermission(act, PermissionConstants.RECORD_AUDIO, PermissionConstants.RECORD_AUDIO_REQUEST_CODE, onPermissionListener);
    }

    public void requestWriteStoragePermission(Activity act, PermissionListener onPermissionListener) {
        requestPermission(act, PermissionConstants.WRITE_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, onPermissionListener);
    }

    public void requestWriteStoragePermission(PermissionListener onPermissionListener) {
        requestPermission(null, PermissionConstants.WRITE_EXTERNAL_STORAGE, PermissionConstants.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, onPermissionListener);
    }

    /**
     * Only an activity-taking form exists for this permission.
     */
    public void requestReadPhoneStatePermission(Activity act, PermissionListener onPermissionListener) {
        requestPermission(act, PermissionConstants.READ_PHONE_STATE, PermissionConstants.READ_PHONE_STATE_REQUEST_CODE, onPermissionListener);
    }

    /**
     * Collects only the permissions not yet held and asks for them in one dialog batch. act is
     * used directly for the request, so it must not be null here.
     */
    public void requestStorageAndLocationPermissions(Activity act) {
        List<String> permissionsList = new ArrayList<>();

        if (!checkPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!checkPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!checkPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // On pre-M devices every check returns true, the list stays empty, and no request is made.
        // Code 11111 matches none of the branches in onRequestPermissionsResult, so results of
        // this batch reach no stored listener.
        if (permissionsList.size() > 0) {
            act.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 11111);
        }
    }

    /**
     * Same batching pattern for camera and storage, under the same code 11111, so results of this
     * batch also reach no stored listener.
     */
    public void requestCameraAndStoragePermissions(Activity act) {
        List<String> permissionsList = new ArrayList<>();

        if (!checkPermission(act, Manifest.permission.CAMERA)) {
            permissionsList.add(Manifest.permission.CAMERA);
        }

        if (!checkPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsList.size() > 0) {
            act.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 11111);
        }
    }

}
