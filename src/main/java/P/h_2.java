/*
 * Holds a single int, set once by the constructor and never changed.
 */
package P;

public class h_2 {
    public final int a;

    public h_2(int a) {
        this.a = a;
    }
}
