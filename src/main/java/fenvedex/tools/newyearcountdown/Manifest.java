/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code that references it.
 */
package fenvedex.tools.newyearcountdown;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fenvedex.tools.newyearcountdown.permission.C2D_MESSAGE";
    }
}
