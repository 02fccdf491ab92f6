package core.schoox.utils;

/**
 * Another name for SchooxUtils: its callers reach the shared helpers (translate, logging, typeface,
 * brand and tint helpers, ...) of SchooxUtils through this name.
 */
public class Utils extends SchooxUtils {
}
