package standin;

/**
 * Stand-in for the platform's server, part "coursecard": the requests of that part's screens. Data: data/coursecard.json.
 */
final class CoursecardPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
