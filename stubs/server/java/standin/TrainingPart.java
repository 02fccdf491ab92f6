package standin;

/**
 * Stand-in for the platform's server, part "training": the requests of that part's screens. Data: data/training.json.
 */
final class TrainingPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
