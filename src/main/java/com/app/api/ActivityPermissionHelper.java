/*
 * Routes Android runtime permission requests for a PermissionActivity and turns the system's
 * answers into calls back on that activity. Each check method runs the protected action at once if
 * the permissions are already held. Otherwise it parks a request object in a static pending field
 * and either hands it to the activity's rationale method or asks the system with a fixed request
 * code. dispatchPermissionResult takes that code and the grant results. It grants the matching
 * pending request, or shows a denied or never-ask-again message, and then clears the field. The
 * codes passed by the check methods and the cases in the dispatcher must stay in step.
 */
package com.app.api;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

/**
 * All state is static and shared by the whole process, so at most one request of each kind can be
 * pending. If a second check of the same kind runs before the first answer arrives, it replaces
 * the earlier pending request, and the answer then resumes only the later one.
 */
final class ActivityPermissionHelper {
    /**
     * Pending requests, one field per request code. A check method stores one here when its
     * permissions are missing, and dispatchPermissionResult reads and nulls it. A null field turns
     * a granted result into a no-op.
     */
    private static permissions.dispatcher.GrantableRequest pendingInternet;
    private static permissions.dispatcher.GrantableRequest pendingRecordAudio;
    private static permissions.dispatcher.GrantableRequest pendingCallPhone;
    private static permissions.dispatcher.GrantableRequest pendingStorage;
    private static permissions.dispatcher.GrantableRequest pendingLocation;
    private static permissions.dispatcher.GrantableRequest pendingCamera;
    private static permissions.dispatcher.GrantableRequest pendingCameraStorage;
    private static permissions.dispatcher.GrantableRequest pendingCameraStorageAudio;
    private static permissions.dispatcher.GrantableRequest pendingContacts;
    private static permissions.dispatcher.GrantableRequest pendingInstallPackages;
    /**
     * The same array is used to test, to request and to ask about a rationale for one kind of
     * request. The system's answer for a code is therefore about exactly these names.
     */
    private static final String[] INTERNET_PERMISSIONS = new String[]{"android.permission.INTERNET"};
    private static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
    private static final String[] CALL_PHONE_PERMISSIONS = new String[]{"android.permission.CALL_PHONE"};
    private static final String[] WRITE_STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] COARSE_LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    /**
     * For the multi-name groups, verifyPermissions is true only if every entry in grantResults is
     * granted. For example, results [GRANTED, DENIED] for camera and storage count as a denial of
     * the whole group.
     */
    private static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] CAMERA_STORAGE_AUDIO_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    private static final String[] CONTACTS_PERMISSIONS = new String[]{"android.permission.READ_CONTACTS"};
    private static final String[] INSTALL_PACKAGES_PERMISSIONS = new String[]{"android.permission.INSTALL_PACKAGES"};

    /**
     * Maps a request code from 0 to 9 to its permission group and reports the outcome. If all are
     * granted, the pending request is granted. A denial with no rationale left is treated as never
     * ask again, and any other denial shows the denied message. Codes outside 0 to 9 match no case
     * and do nothing.
     */
    static void dispatchPermissionResult(PermissionActivity target, int requestCode, int[] grantResults) {
        // For apps targeting below API 23, a permission that is not held is treated as denied
        switch (requestCode) {
            case 0:
                // A target of 23 or newer always goes on to read grantResults. An older target
                // reaches it only when the permission is already held; otherwise it takes the else
                // branch.
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, INTERNET_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingInternet != null) {
                            pendingInternet.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, INTERNET_PERMISSIONS)) {
                        target.showInternetNeverAskAgain();
                    } else {
                        target.showInternetDenied();
                    }

                    // Cleared after every answer on this path, so a later result cannot resume the
                    // same request twice.
                    pendingInternet = null;
                    break;
                } else {
                    target.showInternetDenied();
                    return;
                }
            // Answer to checkRecordAudio, which requests with code 1.
            case 1:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, RECORD_AUDIO_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingRecordAudio != null) {
                            pendingRecordAudio.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, RECORD_AUDIO_PERMISSIONS)) {
                        target.showRecordAudioNeverAskAgain();
                    } else {
                        target.showRecordAudioDenied();
                    }

                    pendingRecordAudio = null;
                    break;
                } else {
                    // This path returns without clearing pendingRecordAudio, so the stored request
                    // remains until checkRecordAudio replaces it.
                    target.showRecordAudioDenied();
                    return;
                }
            // Code 2 comes from checkCallPhone.
            case 2:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, CALL_PHONE_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingCallPhone != null) {
                            pendingCallPhone.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CALL_PHONE_PERMISSIONS)) {
                        target.showCallPhoneNeverAskAgain();
                    } else {
                        target.showCallPhoneDenied();
                    }

                    pendingCallPhone = null;
                    break;
                } else {
                    target.showCallPhoneDenied();
                    return;
                }
            // Code 3 comes from checkStorage; the group is WRITE_EXTERNAL_STORAGE only.
            case 3:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, WRITE_STORAGE_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingStorage != null) {
                            pendingStorage.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_STORAGE_PERMISSIONS)) {
                        target.showStorageNeverAskAgain();
                    } else {
                        target.showStorageDenied();
                    }

                    pendingStorage = null;
                    break;
                } else {
                    target.showStorageDenied();
                    return;
                }
            // Code 4 comes from checkLocation; the group is coarse location only.
            case 4:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, COARSE_LOCATION_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingLocation != null) {
                            pendingLocation.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, COARSE_LOCATION_PERMISSIONS)) {
                        target.showLocationNeverAskAgain();
                    } else {
                        target.showLocationDenied();
                    }

                    pendingLocation = null;
                    break;
                } else {
                    target.showLocationDenied();
                    return;
                }
            // Camera-only group, kept separate from codes 6 and 7, which also contain camera.
            case 5:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingCamera != null) {
                            pendingCamera.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                        target.showCameraNeverAskAgain();
                    } else {
                        target.showCameraDenied();
                    }

                    pendingCamera = null;
                    break;
                } else {
                    target.showCameraDenied();
                    return;
                }
            // Code 6 comes from checkCameraStorage, and both names must be granted.
            // PermissionUtils' rationale test is true if any name in the group would show one. So
            // with camera denied but still explainable and storage set to never ask, the denied
            // message is shown rather than the never-ask one.
            case 6:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, CAMERA_STORAGE_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingCameraStorage != null) {
                            pendingCameraStorage.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_STORAGE_PERMISSIONS)) {
                        target.showCameraStorageNeverAskAgain();
                    } else {
                        target.showCameraStorageDenied();
                    }

                    pendingCameraStorage = null;
                    break;
                } else {
                    target.showCameraStorageDenied();
                    return;
                }
            // Code 7 comes from checkCameraStorageAudio and covers three names. For example,
            // camera and storage granted but audio denied still fails verifyPermissions.
            case 7:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, CAMERA_STORAGE_AUDIO_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingCameraStorageAudio != null) {
                            pendingCameraStorageAudio.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_STORAGE_AUDIO_PERMISSIONS)) {
                        target.showCameraStorageAudioNeverAskAgain();
                    } else {
                        target.showCameraStorageAudioDenied();
                    }

                    pendingCameraStorageAudio = null;
                    break;
                } else {
                    target.showCameraStorageAudioDenied();
                    return;
                }
            // Code 8 comes from checkContacts.
            case 8:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, CONTACTS_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingContacts != null) {
                            pendingContacts.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CONTACTS_PERMISSIONS)) {
                        target.showContactsNeverAskAgain();
                    } else {
                        target.showContactsDenied();
                    }

                    pendingContacts = null;
                    break;
                } else {
                    target.showContactsDenied();
                    return;
                }
            // Code 9 is the install-packages group, handled in the same way as the
            // single-permission cases.
            case 9:
                if (PermissionUtils.getTargetSdkVersion(target) >= 23 || PermissionUtils.hasSelfPermissions(target, INSTALL_PACKAGES_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (pendingInstallPackages != null) {
                            pendingInstallPackages.grant();
                        }
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, INSTALL_PACKAGES_PERMISSIONS)) {
                        target.showInstallNeverAskAgain();
                    } else {
                        target.showInstallDenied();
                    }

                    pendingInstallPackages = null;
                    break;
                } else {
                    target.showInstallDenied();
                    return;
                }
        }
    }

    /**
     * If audio is already held, recordAudioWithPermission runs synchronously and nothing is
     * stored. Otherwise the pending request is stored before either branch, so it is in place
     * whether the activity shows a rationale or the system answers with code 1.
     */
    static void checkRecordAudio(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, RECORD_AUDIO_PERMISSIONS)) {
            target.recordAudioWithPermission(permissionRequest);
        } else {
            pendingRecordAudio = new ActivityPermissionHelper.RecordAudioGranted(target, permissionRequest);
            // When a rationale should be shown, no system request is made here; the activity's
            // rationale method receives the pending request instead.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, RECORD_AUDIO_PERMISSIONS)) {
                target.showRecordAudioRationale(pendingRecordAudio);
            } else {
                // ActivityCompat delivers the answer to the activity's onRequestPermissionsResult
                // with code 1, which must match case 1 in dispatchPermissionResult.
                ActivityCompat.requestPermissions(target, RECORD_AUDIO_PERMISSIONS, 1);
            }
        }

    }

    /**
     * Same flow as checkRecordAudio, for CALL_PHONE with code 2.
     */
    static void checkCallPhone(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, CALL_PHONE_PERMISSIONS)) {
            target.callPhoneWithPermission(permissionRequest);
        } else {
            pendingCallPhone = new ActivityPermissionHelper.CallPhoneGranted(target, permissionRequest);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CALL_PHONE_PERMISSIONS)) {
                target.showCallPhoneRationale(pendingCallPhone);
            } else {
                ActivityCompat.requestPermissions(target, CALL_PHONE_PERMISSIONS, 2);
            }
        }

    }

    /**
     * Same flow, for write storage with code 3.
     */
    static void checkStorage(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, WRITE_STORAGE_PERMISSIONS)) {
            target.storageWithPermission(permissionRequest);
        } else {
            pendingStorage = new ActivityPermissionHelper.StorageGranted(target, permissionRequest);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_STORAGE_PERMISSIONS)) {
                target.showStorageRationale(pendingStorage);
            } else {
                ActivityCompat.requestPermissions(target, WRITE_STORAGE_PERMISSIONS, 3);
            }
        }

    }

    /**
     * Same flow, for coarse location with code 4.
     */
    static void checkLocation(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, COARSE_LOCATION_PERMISSIONS)) {
            target.locationWithPermission(permissionRequest);
        } else {
            pendingLocation = new ActivityPermissionHelper.LocationGranted(target, permissionRequest);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, COARSE_LOCATION_PERMISSIONS)) {
                target.showLocationRationale(pendingLocation);
            } else {
                ActivityCompat.requestPermissions(target, COARSE_LOCATION_PERMISSIONS, 4);
            }
        }

    }

    /**
     * hasSelfPermissions needs both camera and storage held to skip the request. Holding only one
     * still stores the pending request and asks for both names with code 6.
     */
    static void checkCameraStorage(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_STORAGE_PERMISSIONS)) {
            target.cameraStorageWithPermission(permissionRequest);
        } else {
            pendingCameraStorage = new ActivityPermissionHelper.CameraStorageGranted(target, permissionRequest);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_STORAGE_PERMISSIONS)) {
                target.showCameraStorageRationale(pendingCameraStorage);
            } else {
                ActivityCompat.requestPermissions(target, CAMERA_STORAGE_PERMISSIONS, 6);
            }
        }

    }

    /**
     * Same flow for the three-name group, with code 7. Any one missing permission sends it down
     * the request path.
     */
    static void checkCameraStorageAudio(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_STORAGE_AUDIO_PERMISSIONS)) {
            target.cameraStorageAudioWithPermission(permissionRequest);
        } else {
            pendingCameraStorageAudio = new ActivityPermissionHelper.CameraStorageAudioGranted(target, permissionRequest);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_STORAGE_AUDIO_PERMISSIONS)) {
                target.showCameraStorageAudioRationale(pendingCameraStorageAudio);
            } else {
                ActivityCompat.requestPermissions(target, CAMERA_STORAGE_AUDIO_PERMISSIONS, 7);
            }
        }

    }

    /**
     * Same flow, for reading contacts with code 8.
     */
    static void checkContacts(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
        if (PermissionUtils.hasSelfPermissions(target, CONTACTS_PERMISSIONS)) {
            target.contactsWithPermission(permissionRequest);
        } else {
            pendingContacts = new ActivityPermissionHelper.ContactsGranted(target, permissionRequest);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, CONTACTS_PERMISSIONS)) {
                target.showContactsRationale(pendingContacts);
            } else {
                ActivityCompat.requestPermissions(target, CONTACTS_PERMISSIONS, 8);
            }
        }

    }

    /**
     * Resumes the camera, storage and audio action after a grant. The activity is held through a
     * WeakReference so the static pending field does not keep a destroyed activity in memory. The
     * request object is held strongly until the field is cleared.
     */
    private static final class CameraStorageAudioGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private CameraStorageAudioGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            // If the activity has been collected by the time the answer arrives, grant does
            // nothing and the request is dropped.
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.cameraStorageAudioWithPermission(this.permissionRequest);
            }

        }
    }

    /**
     * Same weak-reference pattern, resuming cameraStorageWithPermission for code 6.
     */
    private static final class CameraStorageGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private CameraStorageGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.cameraStorageWithPermission(this.permissionRequest);
            }

        }
    }

    /**
     * Same pattern, resuming locationWithPermission for code 4.
     */
    private static final class LocationGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private LocationGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.locationWithPermission(this.permissionRequest);
            }

        }
    }

    /**
     * Same pattern, resuming storageWithPermission for code 3.
     */
    private static final class StorageGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private StorageGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.storageWithPermission(this.permissionRequest);
            }

        }
    }

    /**
     * Same pattern, resuming callPhoneWithPermission for code 2.
     */
    private static final class CallPhoneGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private CallPhoneGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.callPhoneWithPermission(this.permissionRequest);
            }

        }
    }

    /**
     * Same pattern, resuming recordAudioWithPermission for code 1.
     */
    private static final class RecordAudioGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private RecordAudioGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.recordAudioWithPermission(this.permissionRequest);
            }

        }
    }

    /**
     * Same pattern, resuming contactsWithPermission for code 8.
     */
    private static final class ContactsGranted implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<PermissionActivity> weakTarget;
        private final PermissionActivity.PermissionRequest permissionRequest;

        private ContactsGranted(PermissionActivity target, PermissionActivity.PermissionRequest permissionRequest) {
            this.weakTarget = new WeakReference<>(target);
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void grant() {
            PermissionActivity target = this.weakTarget.get();
            if (target != null) {
                target.contactsWithPermission(this.permissionRequest);
            }

        }
    }
}
