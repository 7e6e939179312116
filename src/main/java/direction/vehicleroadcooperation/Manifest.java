/*
 * Holds the push service permission name for this app's package.
 */
package direction.vehicleroadcooperation;

public final class Manifest {
    public static final class permission {
        public static final String vehicleroadcooperation = "getui.permission.GetuiService.direction.vehicleroadcooperation";

    }
}
