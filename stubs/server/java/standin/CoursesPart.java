package standin;

/**
 * Stand-in for the platform's server, part "courses": the requests of that part's screens. Data: data/courses.json.
 */
final class CoursesPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
