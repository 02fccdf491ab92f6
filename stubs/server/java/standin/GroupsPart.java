package standin;

/**
 * Stand-in for the platform's server, part "groups": the requests of that part's screens. Data: data/groups.json.
 */
final class GroupsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
