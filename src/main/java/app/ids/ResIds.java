/*
 * Abstract holder exposing one static int constant, resId.
 */
package app.ids;

public abstract class ResIds {
    public static final int resId = 2131428347;
}
