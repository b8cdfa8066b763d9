/*
 * Gives activities one place to run a piece of work only after Android runtime permissions are
 * held. A subclass calls one of the public request methods with a PermissionRequest callback, and
 * each one delegates to ActivityPermissionHelper. The PermissionsDispatcher annotations mark which
 * package-private method handles each outcome: the @NeedsPermission method runs the callback, the
 * denied handler shows a short message through showMessage, and the rationale and never-ask-again
 * handlers open an AppSettingsDialog that points the user to the settings page.
 * onRequestPermissionsResult closes the loop by passing the system's answer back to the helper.
 */
package com.app.api;

import android.Manifest;
import android.support.annotation.NonNull;

import com.z.api.dialog.AppSettingsDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class PermissionActivity extends BaseActivity {

    /**
     * Permission Operation Interface.
     */
    public interface PermissionRequest {
        /**
         * The work to run once the permissions are held. It shares its simple name with the
         * library's own PermissionRequest, which is why the rationale handlers below spell that
         * type out as permissions.dispatcher.PermissionRequest.
         */
        void proceed();
    }

    //===================================================================================================================================

    @OnPermissionDenied(Manifest.permission.INTERNET)
    void showInternetDenied() {
        // Runs when INTERNET is refused. It only shows a message and calls no callback, so the
        // caller's work does not happen.
        showMessage("网络权限被禁止，无法使用此功能！");
    }
    @OnNeverAskAgain(Manifest.permission.INTERNET)
    void showInternetNeverAskAgain() {
        // The dialog is built with this activity as its context and shown at once. Its text tells
        // the user the permission is blocked and must be turned on in the settings page.
        new AppSettingsDialog(this, "当前功能需要网络权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Record Audio Permission.
     */
    public void requestRecordAudio(PermissionRequest request) {
        // Hands the activity and the callback to the helper. The callback is not run here, only
        // from recordAudioWithPermission below.
        ActivityPermissionHelper.checkRecordAudio(this, request);
    }
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void recordAudioWithPermission(PermissionRequest request) {
        // A null request is allowed: the permission check still takes place, but nothing runs
        // afterwards.
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void showRecordAudioDenied() {
        showMessage("录音权限被禁止，无法使用此功能！");
    }
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRecordAudioRationale(permissions.dispatcher.PermissionRequest request) {
        // Shows the same dialog text as the never-ask-again handler below. The library's request
        // object passed in is not used.
        new AppSettingsDialog(this, "当前功能需要录音权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void showRecordAudioNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要录音权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Call Phone Permission.
     */
    public void requestCallPhone(PermissionRequest request) {
        // Follows the same pattern as requestRecordAudio, keyed to CALL_PHONE.
        ActivityPermissionHelper.checkCallPhone(this, request);
    }
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void callPhoneWithPermission(PermissionRequest request) {
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void showCallPhoneDenied() {
        showMessage("拨打电话权限被禁止，无法使用此功能！");
    }
    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showCallPhoneRationale(permissions.dispatcher.PermissionRequest request) {
        new AppSettingsDialog(this, "当前功能需要拨打电话权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void showCallPhoneNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要拨打电话权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Storage Permission.
     */
    public void requestStorage(PermissionRequest request) {
        // Storage here means WRITE_EXTERNAL_STORAGE only; no read-storage permission is listed.
        ActivityPermissionHelper.checkStorage(this, request);
    }
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void storageWithPermission(PermissionRequest request) {
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageDenied() {
        showMessage("访问SD卡权限被禁止，无法使用此功能！");
    }
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(permissions.dispatcher.PermissionRequest request) {
        new AppSettingsDialog(this, "当前功能需要访问SD卡权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要访问SD卡权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Location Permission.
     */
    public void requestLocation(PermissionRequest request) {
        ActivityPermissionHelper.checkLocation(this, request);
    }
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    void locationWithPermission(PermissionRequest request) {
        // The grant checked is ACCESS_COARSE_LOCATION. ACCESS_FINE_LOCATION is not listed, so a
        // precise position is not covered by this grant.
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationDenied() {
        showMessage("定位权限被禁止，无法使用此功能！");
    }
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationRationale(permissions.dispatcher.PermissionRequest request) {
        new AppSettingsDialog(this, "当前功能需要定位权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要定位权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showCameraDenied() {
        // Camera access is requested only as part of the combined sets further down. These two
        // handlers are keyed to CAMERA by itself.
        showMessage("相机权限被禁止，无法使用此功能！");
    }
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showCameraNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要相机权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Camera And Sd-pk Permission.
     */
    public void requestCameraStorage(PermissionRequest request) {
        ActivityPermissionHelper.checkCameraStorage(this, request);
    }
    /**
     * When several permissions share one annotation, the callback runs only when every listed
     * permission is granted. For example, if camera is granted but storage is refused, control
     * ends in showCameraStorageDenied and not here.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void cameraStorageWithPermission(PermissionRequest request) {
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraStorageDenied() {
        // The message names camera or storage because the set is judged as one unit. The handler
        // does not learn which permission was refused.
        showMessage("相机或存储权限被禁止，无法使用此功能！");
    }
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraStorageRationale(permissions.dispatcher.PermissionRequest request) {
        // Like the other rationale handlers, this one ignores the library request and shows the
        // settings dialog naming both permissions.
        new AppSettingsDialog(this, "当前功能需要相机和存储权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraStorageNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要相机和存储权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Camera、Audio And Sd-pk Permission.
     */
    public void requestCameraStorageAudio(PermissionRequest request) {
        ActivityPermissionHelper.checkCameraStorageAudio(this, request);
    }
    /**
     * Three permissions are handled as one set. A single refusal among camera, storage and audio
     * is enough to stop the callback.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void cameraStorageAudioWithPermission(PermissionRequest request) {
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void showCameraStorageAudioDenied() {
        showMessage("相机、录音或存储权限被禁止，无法使用此功能！");
    }
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void showCameraStorageAudioRationale(permissions.dispatcher.PermissionRequest request) {
        new AppSettingsDialog(this, "当前功能需要相机、录音和存储权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})
    void showCameraStorageAudioNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要相机、录音和存储权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    /**
     * Request Contacts Permission.
     */
    public void requestContacts(PermissionRequest request) {
        // Only READ_CONTACTS is requested, so writing contacts is not covered by this grant.
        ActivityPermissionHelper.checkContacts(this, request);
    }
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void contactsWithPermission(PermissionRequest request) {
        if (request != null)  request.proceed();
    }
    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void showContactsDenied() {
        showMessage("读取通讯录权限被禁止，无法使用此功能！");
    }
    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void showContactsRationale(permissions.dispatcher.PermissionRequest request) {
        new AppSettingsDialog(this, "当前功能需要读取通讯录权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }
    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void showContactsNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要读取通讯录权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    @OnPermissionDenied(Manifest.permission.INSTALL_PACKAGES)
    void showInstallDenied() {
        // INSTALL_PACKAGES has only denial and never-ask-again handlers, in the same shape as the
        // INTERNET and CAMERA blocks above.
        showMessage("安装权限被禁止，无法使用此功能！");
    }
    @OnNeverAskAgain(Manifest.permission.INSTALL_PACKAGES)
    void showInstallNeverAskAgain() {
        new AppSettingsDialog(this, "当前功能需要安装权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    //===================================================================================================================================

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The activity's own result handling runs first, then the helper receives the outcome.
        // This override is the only path in this class by which the system's answer to a
        // permission prompt reaches the helper and, from there, the annotated handlers.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions array is not passed on; the helper works from requestCode and
        // grantResults alone. Any other permission request this activity makes with its own
        // request code also arrives here.
        ActivityPermissionHelper.dispatchPermissionResult(this, requestCode, grantResults);
    }
}
