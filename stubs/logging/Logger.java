// Stand-in for the terminal SDK's Logger (device: not here). MainActivity only keeps a
// reference to it, so it has no members.
package logging;

public class Logger {
}
