// Stand-in for the ACProgressFlower library, which is not served: only what com.calnotra.Login calls.
package cc.cloudist.acplibrary;

public class ACProgressConstant {
    public static final int DIRECT_CLOCKWISE = 0;
}
