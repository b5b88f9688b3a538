/*
 * Abstract holder exposing one static int constant, attrId.
 */
package app.ids;

public abstract class AttrIds {
    public static final int attrId = 2130969614;
}
