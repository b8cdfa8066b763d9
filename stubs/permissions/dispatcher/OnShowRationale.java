// Stand-in for PermissionsDispatcher's @OnShowRationale annotation (the real library is served only for
// androidx, which does not fit the support library): marks the method that explains why the permissions are needed.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
