package standin;

/**
 * Stand-in for the platform's server, part "offline": the requests of that part's screens. Data: data/offline.json.
 */
final class OfflinePart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
