package standin;

/** Stand-in for the platform's server: the handlers of one part of the app, registered in Parts. */
public interface Part {
    void register(Routes routes);
}
