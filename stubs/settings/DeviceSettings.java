// Stand-in for the terminal SDK's DeviceSettings (device: not here). MainActivity only keeps a
// reference to it, so it has no members.
package settings;

public class DeviceSettings {
}
