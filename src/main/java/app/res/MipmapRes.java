/*
 * Holds a single named int value, mipmapLowerA, in a public static non-final field.
 */
package app.res;

public abstract class MipmapRes {
    public static int mipmapLowerA = 2131755008;

}
