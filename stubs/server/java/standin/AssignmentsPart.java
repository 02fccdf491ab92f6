package standin;

/**
 * Stand-in for the platform's server, part "assignments": the requests of that part's screens. Data: data/assignments.json.
 */
final class AssignmentsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
