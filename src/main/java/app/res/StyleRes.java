/*
 * Holds named int values in public static non-final fields with no methods, ascending in
 * declaration order from styleLowerA (2131951946) to styleLowerY (2131952884), with no
 * styleLowerZ.
 */
package app.res;

/**
 * Because the fields are not final, none can be a switch case label and reads are resolved at run
 * time, so an assignment anywhere changes what every later reader sees.
 */
public abstract class StyleRes {
    public static int styleLowerA = 2131951946;
    public static int styleLowerB = 2131952026;
    public static int styleLowerC = 2131952209;
    public static int styleLowerD = 2131952274;
    public static int styleLowerE = 2131952282;
    public static int styleLowerF = 2131952296;
    public static int styleLowerG = 2131952552;
    public static int styleLowerH = 2131952553;
    public static int styleLowerI = 2131952554;
    public static int styleLowerJ = 2131952561;
    public static int styleLowerK = 2131952562;
    public static int styleLowerL = 2131952676;
    public static int styleLowerM = 2131952729;
    public static int styleLowerN = 2131952775;
    public static int styleLowerO = 2131952776;
    public static int styleLowerP = 2131952784;
    public static int styleLowerQ = 2131952798;
    public static int styleLowerR = 2131952808;
    public static int styleLowerS = 2131952809;
    public static int styleLowerT = 2131952812;
    public static int styleLowerU = 2131952816;
    public static int styleLowerV = 2131952817;
    public static int styleLowerW = 2131952841;
    public static int styleLowerX = 2131952876;
    public static int styleLowerY = 2131952884;

}
