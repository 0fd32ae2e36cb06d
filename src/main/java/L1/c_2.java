/*
 * Two shared s_2 constants, labelled NONE and PENDING, both built with 0.
 */
package L1;

import N1.s_2;

public abstract class c_2{

    public static final s_2 a = new s_2("NONE", 0);

    public static final s_2 b = new s_2("PENDING", 0);

}
