/*
 * Holds ten named int values in public static non-final fields, ascending in declaration order
 * from drawableLowerA (2131230884) to drawableLowerJ (2131230973).
 */
package app.res;

public abstract class DrawableRes {
    public static int drawableLowerA = 2131230884;
    public static int drawableLowerB = 2131230927;
    public static int drawableLowerC = 2131230929;
    public static int drawableLowerD = 2131230937;
    public static int drawableLowerE = 2131230938;
    public static int drawableLowerF = 2131230939;
    public static int drawableLowerG = 2131230948;
    public static int drawableLowerH = 2131230951;
    public static int drawableLowerI = 2131230957;
    public static int drawableLowerJ = 2131230973;

}
