// Stand-in for the terminal SDK's font weights (device: not here).
package style;

public enum FontStyle {
    NORMAL, BOLD
}
