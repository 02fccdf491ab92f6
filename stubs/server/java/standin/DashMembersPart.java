package standin;

/**
 * Stand-in for the platform's server, part "dash-members": the requests of that part's screens. Data: data/dash-members.json.
 */
final class DashMembersPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
