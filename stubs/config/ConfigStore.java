// Stand-in for the terminal SDK's ConfigStore (device: not here). MainActivity only keeps a
// reference to it, so it has no members.
package config;

public class ConfigStore {
}
