// Stand-in for PermissionsDispatcher's @OnNeverAskAgain annotation (the real library is served only for
// androidx, which does not fit the support library): marks the method run when the user denied and chose "never ask again".
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
