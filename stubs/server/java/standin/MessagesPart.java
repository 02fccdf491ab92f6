package standin;

/**
 * Stand-in for the platform's server, part "messages": the requests of that part's screens. Data: data/messages.json.
 */
final class MessagesPart implements Part {

    @Override
    public void register(Routes routes) {
    }
}
