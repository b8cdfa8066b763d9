// Stand-in for PermissionsDispatcher's PermissionRequest: the request object handed to an
// @OnShowRationale method. The callers only pass it on, so it declares nothing.
package permissions.dispatcher;

public interface PermissionRequest {
}
