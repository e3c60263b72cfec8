/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package jp.garvetec.signboard;

public final class Manifest {


    public static final class permission {
        public static final String C2D_MESSAGE = "jp.garvetec.signboard.permission.C2D_MESSAGE";
    }
}
