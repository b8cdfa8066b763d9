// Stand-in for PermissionsDispatcher's GrantableRequest (obfuscated as a_2): a pending permission
// request whose a() (= grant) runs the deferred action once the permission has been granted.
package permissions.dispatcher;

public interface a_2 extends b_2 {
    void a();
}
