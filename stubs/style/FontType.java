// Stand-in for the terminal SDK's font faces (device: not here).
package style;

public enum FontType {
    DEFAULT
}
