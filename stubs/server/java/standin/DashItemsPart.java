package standin;

/**
 * Stand-in for the platform's server, part "dash-items": the requests of that part's screens. Data: data/dash-items.json.
 */
final class DashItemsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
