package core.schoox.quick_tour;

/**
 * Full screen image viewer opened with a "url" argument; it is the photo page viewer under the
 * name its callers use.
 */
public class ImageFragment extends PhotoPageFragment {
}
