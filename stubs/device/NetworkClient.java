// Stand-in for the terminal SDK's NetworkClient (device: not here). MainActivity only keeps a
// reference to it, so it has no members.
package device;

public class NetworkClient {
}
