/*
 * Holds named int values in public static non-final fields with no methods. The upper fields are
 * declared first, yet their values follow the lower ones numerically.
 */
package app.res;

public abstract class StringRes {
    /**
     * Upper fields ascend from A (2131886319) to D (2131886349).
     */
    public static int stringUpperA = 2131886319;
    public static int stringUpperB = 2131886320;
    public static int stringUpperC = 2131886334;
    public static int stringUpperD = 2131886349;
    /**
     * Lower fields ascend from A (2131886116) to Z (2131886318), so stringLowerZ and stringUpperA
     * are one apart. The whole class forms a single ascending run when the lower fields are read
     * before the upper ones.
     */
    public static int stringLowerA = 2131886116;
    public static int stringLowerB = 2131886161;
    public static int stringLowerC = 2131886162;
    public static int stringLowerD = 2131886163;
    public static int stringLowerE = 2131886164;
    public static int stringLowerF = 2131886189;
    public static int stringLowerG = 2131886191;
    public static int stringLowerH = 2131886219;
    public static int stringLowerI = 2131886221;
    public static int stringLowerJ = 2131886265;
    public static int stringLowerK = 2131886276;
    public static int stringLowerL = 2131886277;
    public static int stringLowerM = 2131886278;
    public static int stringLowerN = 2131886279;
    public static int stringLowerO = 2131886280;
    public static int stringLowerP = 2131886281;
    public static int stringLowerQ = 2131886292;
    public static int stringLowerR = 2131886293;
    public static int stringLowerS = 2131886298;
    public static int stringLowerT = 2131886299;
    public static int stringLowerU = 2131886307;
    public static int stringLowerV = 2131886314;
    public static int stringLowerW = 2131886315;
    public static int stringLowerX = 2131886316;
    public static int stringLowerY = 2131886317;
    public static int stringLowerZ = 2131886318;

}
