package standin;

/**
 * Stand-in for the platform's server, part "profile": the requests of that part's screens. Data: data/profile.json.
 */
final class ProfilePart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
