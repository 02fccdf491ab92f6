package standin;

/**
 * Stand-in for the platform's server, part "players": the requests of that part's screens. Data: data/players.json.
 */
final class PlayersPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
