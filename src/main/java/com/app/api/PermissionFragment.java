/*
 * Base fragment that gives subclasses callback-style access to the storage and camera-plus-storage
 * permissions, along with the user-facing denied messages and settings dialogs. requestStorage and
 * requestCameraStorage hand off to FragmentPermissionHelper. The helper later calls back into the
 * package-private methods here: proceedWith methods on success, and the Denied or NeverAskDialog
 * methods on failure. onRequestPermissionsResult completes the cycle by forwarding each system
 * answer to the helper.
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
import permissions.dispatcher.PermissionRequest;

@RuntimePermissions
public abstract class PermissionFragment extends BaseFragment {

    /**
     * Work to run once the permissions are available. It may run synchronously inside
     * requestStorage or requestCameraStorage, or later from the permission answer.
     */
    public interface PermissionCallback {
        void run();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showCameraDenied() {
        postText("相机权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showCameraNeverAskDialog() {
        // The dialog tells the user the feature needs camera permission, that it is blocked, and
        // to enable it on the settings page. It is shown when the system will no longer prompt.
        new AppSettingsDialog(getContext(), "当前功能需要相机权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationDenied() {
        postText("定位权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationNeverAskDialog() {
        new AppSettingsDialog(getContext(), "当前功能需要定位权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void proceedWithStorage(final PermissionCallback callback) {
        // A null callback is allowed, and a grant then has no effect.
        if(callback != null) callback.run();
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void postRefreshEvent(final PermissionRequest request) {
        new AppSettingsDialog(getContext(), "当前功能需要访问SD卡权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageDenied() {
        postText("访问SD卡权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageNeverAskDialog() {
        new AppSettingsDialog(getContext(), "当前功能需要访问SD卡权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    /**
     * Camera and storage pair, matching the arrays used by codes 13 to 16 in
     * FragmentPermissionHelper.
     */
    @NeedsPermission({
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void proceedWithCameraStorage(final PermissionCallback callback) {
        if(callback != null) callback.run();
    }

    @OnPermissionDenied({
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void showCameraStorageDenied() {
        postText("相机或存储权限被禁止，无法使用此功能！");
    }

    @OnNeverAskAgain({
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void showCameraStorageNeverAskDialog() {
        new AppSettingsDialog(getContext(), "当前功能需要相机和存储权限。\n但是权限被禁止了。\n请在设置页面打开所需权限。").show();
    }

    /**
     * May run callback before returning when storage is already held.
     */
    public void requestStorage(final PermissionCallback callback) {
        FragmentPermissionHelper.checkStorage(this, callback);
    }

    public void requestCameraStorage(final PermissionCallback callback) {
        FragmentPermissionHelper.checkCameraStorage(this, callback);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentPermissionHelper.dispatchPermissionResult(this, requestCode, grantResults);
    }
}
