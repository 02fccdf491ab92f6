package standin;

/**
 * Stand-in for the platform's server, part "dash-other": the requests of that part's screens. Data: data/dash-other.json.
 */
final class DashOtherPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
