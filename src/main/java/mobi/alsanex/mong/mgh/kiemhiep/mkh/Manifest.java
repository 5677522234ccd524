/*
 * Holds the app's package-scoped C2D_MESSAGE permission name as a string constant.
 */
package mobi.alsanex.mong.mgh.kiemhiep.mkh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.alsanex.mong.mgh.kiemhiep.mkh.permission.C2D_MESSAGE";
    }
}
