/*
 * Runs the same permission flow for fragments. PermissionFragment calls checkStorage or
 * checkCameraStorage. These run the callback at once when the host activity already holds the
 * permissions; otherwise they park a retry object in a static field and ask the system through the
 * fragment. The fragment's onRequestPermissionsResult forwards the code and results to
 * dispatchPermissionResult. That method resumes the parked retry on success, or shows a denied
 * message or settings dialog, then clears the field. Every check goes through getActivity(), so
 * the fragment must be attached when these methods run.
 */
package com.app.api;

import android.Manifest;

import com.app.api.PermissionFragment.PermissionCallback;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.GrantableRequest;

/**
 * Static state is shared by every PermissionFragment instance: one pending retry per code, and the
 * latest check wins.
 */
final class FragmentPermissionHelper {

    /**
     * Resumes storage work after a grant. The fragment is held weakly so the static pendingStorage
     * field does not keep a removed fragment alive. The callback is held strongly until the field
     * is cleared.
     */
    private static final class StorageRetry implements GrantableRequest {

        private final WeakReference<PermissionFragment> weakTarget;
        private final PermissionCallback callback;

        private StorageRetry(final PermissionFragment target, final PermissionCallback callback) {
            this.weakTarget = new WeakReference<>(target);
            this.callback = callback;
        }

        @Override
        public void grant() {
            final PermissionFragment target = weakTarget.get();
            if(target != null) {
                target.proceedWithStorage(callback);
            }
        }
    }

    /**
     * Set by checkStorage, then resumed and cleared by code 10.
     */
    private static GrantableRequest pendingStorage;

    private static final String[] STORAGE_PERMISSIONS = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static GrantableRequest pendingLocation;

    private static final String[] LOCATION_PERMISSIONS = new String[] {
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static GrantableRequest pendingCamera;

    private static final String[] CAMERA_PERMISSIONS = new String[] {
        Manifest.permission.CAMERA
    };

    private static final class CameraStorageRetry implements GrantableRequest {

        private final WeakReference<PermissionFragment> weakTarget;
        private final PermissionCallback callback;

        private CameraStorageRetry(final PermissionFragment target, final PermissionCallback callback) {
            this.weakTarget = new WeakReference<>(target);
            this.callback = callback;
        }

        @Override
        public void grant() {
            final PermissionFragment target = weakTarget.get();
            if(target != null) {
                target.proceedWithCameraStorage(callback);
            }
        }
    }

    /**
     * pendingCameraStorage is set by checkCameraStorage and answered by code 13.
     * pendingCameraStorageAlt is read and cleared by code 14.
     */
    private static GrantableRequest pendingCameraStorage;
    private static GrantableRequest pendingCameraStorageAlt;

    /**
     * A to D hold the same two names. A is used by checkCameraStorage and code 13; B, C and D are
     * used only by codes 14, 15 and 16.
     */
    private static final String[] CAMERA_STORAGE_PERMISSIONS_A = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_STORAGE_PERMISSIONS_B = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_STORAGE_PERMISSIONS_C = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_STORAGE_PERMISSIONS_D = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Codes 10 to 13 share one shape. An old target without the permission shows the denied
     * message. All granted resumes the pending retry. Otherwise, no rationale means the never-ask
     * dialog and any other denial means the denied message. Codes 14 to 16 are narrower variants,
     * and other codes are ignored.
     */
    static void dispatchPermissionResult(final PermissionFragment target, final int requestCode, final int[] grantResults) {
        // For apps targeting below API 23, a permission that is not held is treated as denied
        switch (requestCode) {
            case 10:
                // PermissionUtils needs a Context, so the target SDK and the held permissions are
                // read from the host activity rather than the fragment.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
                    target.showStorageDenied();
                    // This break skips the clearing at the end of the case, so pendingStorage
                    // keeps its retry.
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if(pendingStorage != null) pendingStorage.grant();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), STORAGE_PERMISSIONS)) {
                        target.showStorageNeverAskDialog();
                    } else {
                        target.showStorageDenied();
                    }
                }

                pendingStorage = null;
                break;
            case 11:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), LOCATION_PERMISSIONS)) {
                    target.showLocationDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if(pendingLocation != null) pendingLocation.grant();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), LOCATION_PERMISSIONS)) {
                        target.showLocationNeverAskDialog();
                    } else {
                        target.showLocationDenied();
                    }
                }

                pendingLocation = null;
                break;
            case 12:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)) {
                    target.showCameraDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if(pendingCamera != null) pendingCamera.grant();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), CAMERA_PERMISSIONS)) {
                        target.showCameraNeverAskDialog();
                    } else {
                        target.showCameraDenied();
                    }
                }

                pendingCamera = null;
                break;
            case 13:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_STORAGE_PERMISSIONS_A)) {
                    target.showCameraStorageDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if(pendingCameraStorage != null) pendingCameraStorage.grant();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), CAMERA_STORAGE_PERMISSIONS_A)) {
                    target.showCameraStorageNeverAskDialog();
                } else {
                    target.showCameraStorageDenied();
                }

                pendingCameraStorage = null;
                break;
            case 14:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_STORAGE_PERMISSIONS_B)) {
                    break;
                }
                // Code 14 only resumes on success. A denial shows nothing and just clears
                // pendingCameraStorageAlt.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingCameraStorageAlt != null) {
                    pendingCameraStorageAlt.grant();
                }

                pendingCameraStorageAlt = null;
                break;
            case 15:
                // && binds tighter than ||, so this breaks when the target is old and the
                // permissions are not held, or when all were granted. For example, a new target
                // with [GRANTED, DENIED] falls through and shows the denied message. Code 15
                // touches no pending field.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_STORAGE_PERMISSIONS_C) || PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.showCameraStorageDenied();
                break;
            case 16:
                // Same test as code 15, but a failure shows the never-ask settings dialog instead.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_STORAGE_PERMISSIONS_D) || PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.showCameraStorageNeverAskDialog();
                break;
        }
    }

    /**
     * If storage is held, the callback runs synchronously. Otherwise the retry is stored first, so
     * both the rationale path and the system answer with code 10 can find it.
     */
    static void checkStorage(final PermissionFragment target, final PermissionCallback callback) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
            target.proceedWithStorage(callback);
        } else {
            pendingStorage = new StorageRetry(target, callback);

            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), STORAGE_PERMISSIONS)) {
                // When the system would show a rationale, the fragment's rationale method receives
                // the retry and no system request is made from here.
                target.postRefreshEvent(pendingStorage);
            } else {
                // Fragment.requestPermissions delivers the answer to this fragment's
                // onRequestPermissionsResult with code 10.
                target.requestPermissions(STORAGE_PERMISSIONS, 10);
            }
        }
    }

    /**
     * Unlike checkStorage, there is no rationale branch. If either camera or storage is missing,
     * it asks for both with code 13 straight away.
     */
    static void checkCameraStorage(final PermissionFragment target, final PermissionCallback callback) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_STORAGE_PERMISSIONS_A)) {
            target.proceedWithCameraStorage(callback);
        } else {
            pendingCameraStorage = new CameraStorageRetry(target, callback);
            target.requestPermissions(CAMERA_STORAGE_PERMISSIONS_A, 13);
        }
    }
}
