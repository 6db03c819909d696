/*
 * Holds three named int values in public static non-final fields, in ascending order.
 */
package app.res;

public abstract class LayoutRes {
    public static int layoutLowerA = 2131427330;
    public static int layoutLowerB = 2131427371;
    public static int layoutLowerC = 2131427383;

}
