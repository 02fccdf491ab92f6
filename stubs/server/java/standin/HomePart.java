package standin;

/**
 * Stand-in for the platform's server, part "home": the requests of that part's screens. Data: data/home.json.
 */
final class HomePart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
