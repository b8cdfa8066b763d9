// Stand-in for PermissionsDispatcher's @RuntimePermissions annotation: marks a class whose
// permission handling is dispatched (here by the hand-written *PermissionHelper classes).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
