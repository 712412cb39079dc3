package context;

/**
 * Gives the Context that its holder keeps.
 */
public interface ContextProvider {

    Object getContext();
}
