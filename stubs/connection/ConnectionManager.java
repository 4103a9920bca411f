// Stand-in for the terminal SDK's ConnectionManager (device: not here). MainActivity only keeps
// the one instance, so it has no other members.
package connection;

public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }
}
