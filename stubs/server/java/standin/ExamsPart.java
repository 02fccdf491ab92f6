package standin;

/**
 * Stand-in for the platform's server, part "exams": the requests of that part's screens. Data: data/exams.json.
 */
final class ExamsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
