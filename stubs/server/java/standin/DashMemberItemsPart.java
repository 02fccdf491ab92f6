package standin;

/**
 * Stand-in for the platform's server, part "dash-member-items": the requests of that part's screens. Data: data/dash-member-items.json.
 */
final class DashMemberItemsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
