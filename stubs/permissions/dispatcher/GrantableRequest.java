// Stand-in for PermissionsDispatcher's GrantableRequest: a pending permission request whose grant
// runs the deferred action once the permission has been granted.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
