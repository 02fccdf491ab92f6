/*
 * Holds two fixed integer id constants as public static final fields.
 */
package core.schoox;

public final class ResourceIds09 {
    public static final int id000f = 2131296271;
    public static final int id0010 = 2131296272;
}
