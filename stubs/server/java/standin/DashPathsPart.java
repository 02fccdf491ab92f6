package standin;

/**
 * Stand-in for the platform's server, part "dash-paths": the requests of that part's screens. Data: data/dash-paths.json.
 */
final class DashPathsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
