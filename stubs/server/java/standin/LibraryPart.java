package standin;

/**
 * Stand-in for the platform's server, part "library": the requests of that part's screens. Data: data/library.json.
 */
final class LibraryPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
