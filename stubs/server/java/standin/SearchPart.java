package standin;

/**
 * Stand-in for the platform's server, part "search": the requests of that part's screens. Data: data/search.json.
 */
final class SearchPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
