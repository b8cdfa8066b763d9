// Stand-in for PermissionsDispatcher's @NeedsPermission annotation (the real library is served only for
// androidx, which does not fit the support library): marks the method that runs once the permissions are held.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
