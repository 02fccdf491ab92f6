/*
 * Holds two fixed integer id constants as public static final fields.
 */
package core.schoox;

public final class ResourceIds0E {
    public static final int id0000 = 2131623936;
    public static final int id0001 = 2131623937;
}
