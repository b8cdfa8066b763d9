// Stand-in for an unidentified library (org.a.a.b_2), called as org.a.a.b_2.a(activity) at the end
// of BaseActivity.onCreate when autoInject is set; probably a view injector. The activity's views
// are injected by the app's own InjectHelper, so a(target) has nothing left to do.
package org.a.a;

public final class b_2 {

    private b_2() {
    }

    public static void a(Object target) {
    }
}
