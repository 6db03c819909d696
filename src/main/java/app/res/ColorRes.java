/*
 * Holds six named int values in public static non-final fields, ascending from colorLowerA to
 * colorLowerF.
 */
package app.res;

public abstract class ColorRes {
    public static int colorLowerA = 2131099742;
    public static int colorLowerB = 2131100531;
    public static int colorLowerC = 2131100556;
    public static int colorLowerD = 2131100583;
    public static int colorLowerE = 2131100584;
    public static int colorLowerF = 2131100587;

}
