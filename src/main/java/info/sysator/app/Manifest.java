/*
 * Holds the app's custom C2D_MESSAGE permission name as a nested string constant.
 */
package info.sysator.app;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE="info.sysator.app.permission.C2D_MESSAGE";
    }
}
