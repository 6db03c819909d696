/*
 * Holds named int values in public static non-final fields with no methods, ascending in
 * declaration order from menuLowerA (2131558433) to menuLowerU (2131558496).
 */
package app.res;

/**
 * Neighbouring values are not always consecutive, as with menuLowerA (2131558433) and menuLowerB
 * (2131558445), so one field cannot be derived from another by adding an offset.
 */
public abstract class MenuRes {
    public static int menuLowerA = 2131558433;
    public static int menuLowerB = 2131558445;
    public static int menuLowerC = 2131558446;
    public static int menuLowerD = 2131558447;
    public static int menuLowerE = 2131558457;
    public static int menuLowerF = 2131558458;
    public static int menuLowerG = 2131558465;
    public static int menuLowerH = 2131558466;
    public static int menuLowerI = 2131558467;
    public static int menuLowerJ = 2131558469;
    public static int menuLowerK = 2131558470;
    public static int menuLowerL = 2131558471;
    public static int menuLowerM = 2131558480;
    public static int menuLowerN = 2131558481;
    public static int menuLowerO = 2131558482;
    public static int menuLowerP = 2131558484;
    public static int menuLowerQ = 2131558486;
    public static int menuLowerR = 2131558489;
    public static int menuLowerS = 2131558490;
    public static int menuLowerT = 2131558495;
    public static int menuLowerU = 2131558496;

}
