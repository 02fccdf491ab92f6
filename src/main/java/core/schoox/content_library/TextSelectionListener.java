/*
 * Callback that receives a selected string.
 */
package core.schoox.content_library;

public interface TextSelectionListener {
    public void onTextSelected(String text);
}
