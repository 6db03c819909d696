/*
 * Holds named int values in public static non-final fields with no methods. The upper fields are
 * declared first, but every lower field's value is smaller than every upper field's, so
 * declaration order is not numeric order across the two groups.
 */
package app.res;

public abstract class IdRes {
    /**
     * Upper fields ascend from A (2131362137) to Y (2131362373), and there is no idUpperZ.
     */
    public static int idUpperA = 2131362137;
    public static int idUpperB = 2131362144;
    public static int idUpperC = 2131362146;
    public static int idUpperD = 2131362150;
    public static int idUpperE = 2131362153;
    public static int idUpperF = 2131362154;
    public static int idUpperG = 2131362155;
    public static int idUpperH = 2131362156;
    public static int idUpperI = 2131362157;
    public static int idUpperJ = 2131362158;
    public static int idUpperK = 2131362159;
    public static int idUpperL = 2131362160;
    public static int idUpperM = 2131362162;
    /**
     * The upper values jump here from idUpperM (2131362162) to idUpperN (2131362264), a gap of 102
     * and the widest in the upper group.
     */
    public static int idUpperN = 2131362264;
    public static int idUpperO = 2131362287;
    public static int idUpperP = 2131362288;
    public static int idUpperQ = 2131362342;
    public static int idUpperR = 2131362343;
    public static int idUpperS = 2131362345;
    public static int idUpperT = 2131362346;
    public static int idUpperU = 2131362347;
    public static int idUpperV = 2131362348;
    public static int idUpperW = 2131362349;
    public static int idUpperX = 2131362350;
    public static int idUpperY = 2131362373;
    /**
     * Lower fields ascend from A (2131361927) to Z (2131362134), so idLowerZ sits three below
     * idUpperA.
     */
    public static int idLowerA = 2131361927;
    public static int idLowerB = 2131361938;
    public static int idLowerC = 2131361940;
    public static int idLowerD = 2131361949;
    public static int idLowerE = 2131361974;
    public static int idLowerF = 2131361975;
    public static int idLowerG = 2131362042;
    public static int idLowerH = 2131362069;
    public static int idLowerI = 2131362099;
    public static int idLowerJ = 2131362100;
    public static int idLowerK = 2131362101;
    public static int idLowerL = 2131362104;
    public static int idLowerM = 2131362106;
    public static int idLowerN = 2131362107;
    public static int idLowerO = 2131362109;
    public static int idLowerP = 2131362116;
    public static int idLowerQ = 2131362123;
    public static int idLowerR = 2131362125;
    public static int idLowerS = 2131362126;
    public static int idLowerT = 2131362127;
    public static int idLowerU = 2131362128;
    public static int idLowerV = 2131362130;
    public static int idLowerW = 2131362131;
    public static int idLowerX = 2131362132;
    public static int idLowerY = 2131362133;
    public static int idLowerZ = 2131362134;

}
