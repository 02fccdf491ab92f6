package standin;

/**
 * Stand-in for the platform's server, part "settings": the requests of that part's screens. Data: data/settings.json.
 */
final class SettingsPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
