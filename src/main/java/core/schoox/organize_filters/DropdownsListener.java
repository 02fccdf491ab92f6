/*
 * Called by DropdownsTask on the main thread with the raw server response, which may be null or
 * empty.
 */
package core.schoox.organize_filters;

public interface DropdownsListener
{
	void onDropdownsLoaded ( String result );
}
