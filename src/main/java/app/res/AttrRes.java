/*
 * Holds named int values in public static fields and has no methods, so callers read each value by
 * class and field name.
 */
package app.res;

/**
 * The fields are not final, so each read fetches the current value at run time, nothing is inlined
 * into callers at compile time, and no field can serve as a switch case label.
 */
public abstract class AttrRes {
    /**
     * Upper fields ascend from A to Z, from 2130969455 to 2130969853, and every one of them is
     * above attrLowerZ (2130969445).
     */
    public static int attrUpperA = 2130969455;
    public static int attrUpperB = 2130969462;
    public static int attrUpperC = 2130969485;
    public static int attrUpperD = 2130969499;
    public static int attrUpperE = 2130969503;
    public static int attrUpperF = 2130969505;
    public static int attrUpperG = 2130969507;
    public static int attrUpperH = 2130969508;
    public static int attrUpperI = 2130969509;
    public static int attrUpperJ = 2130969514;
    public static int attrUpperK = 2130969515;
    public static int attrUpperL = 2130969517;
    public static int attrUpperM = 2130969518;
    public static int attrUpperN = 2130969521;
    public static int attrUpperO = 2130969537;
    public static int attrUpperP = 2130969554;
    public static int attrUpperQ = 2130969677;
    public static int attrUpperR = 2130969688;
    public static int attrUpperS = 2130969723;
    public static int attrUpperT = 2130969748;
    public static int attrUpperU = 2130969749;
    public static int attrUpperV = 2130969751;
    public static int attrUpperW = 2130969752;
    public static int attrUpperX = 2130969753;
    public static int attrUpperY = 2130969754;
    public static int attrUpperZ = 2130969853;

    /**
     * Single-letter lower fields ascend from A (2130968634) to Z (2130969445). attrLowerA0 and
     * attrLowerB0 are declared just after A and B, but they hold the two largest values in the
     * class (2130969887 and 2130970018), both above attrUpperZ, so declaration order is not
     * numeric order.
     */
    public static int attrLowerA = 2130968634;
    public static int attrLowerA0 = 2130969887;
    public static int attrLowerB = 2130968674;
    public static int attrLowerB0 = 2130970018;
    public static int attrLowerC = 2130968710;
    public static int attrLowerD = 2130968713;
    public static int attrLowerE = 2130968799;
    public static int attrLowerF = 2130968854;
    public static int attrLowerG = 2130968862;
    public static int attrLowerH = 2130968865;
    public static int attrLowerI = 2130968867;
    public static int attrLowerJ = 2130968881;
    public static int attrLowerK = 2130968883;
    public static int attrLowerL = 2130968884;
    public static int attrLowerM = 2130968888;
    public static int attrLowerN = 2130968890;
    public static int attrLowerO = 2130968955;
    public static int attrLowerP = 2130969033;
    public static int attrLowerQ = 2130969034;
    public static int attrLowerR = 2130969035;
    public static int attrLowerS = 2130969234;
    public static int attrLowerT = 2130969235;
    public static int attrLowerU = 2130969251;
    public static int attrLowerV = 2130969419;
    public static int attrLowerW = 2130969420;
    public static int attrLowerX = 2130969434;
    public static int attrLowerY = 2130969442;
    public static int attrLowerZ = 2130969445;

}
