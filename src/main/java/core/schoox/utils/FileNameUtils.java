package core.schoox.utils;

/**
 * Another name for StringUtils: its callers reach the file-name helpers of StringUtils through
 * this name.
 */
public class FileNameUtils extends StringUtils {
}
