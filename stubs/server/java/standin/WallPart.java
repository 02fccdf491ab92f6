package standin;

/**
 * Stand-in for the platform's server, part "wall": the requests of that part's screens. Data: data/wall.json.
 */
final class WallPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
