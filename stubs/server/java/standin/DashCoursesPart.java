package standin;

/**
 * Stand-in for the platform's server, part "dash-courses": the requests of that part's screens. Data: data/dash-courses.json.
 */
final class DashCoursesPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
