package standin;

/**
 * Stand-in for the platform's server, part "goals": the requests of that part's screens. Data: data/goals.json.
 */
final class GoalsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
