// Stand-in for the terminal SDK's service factory (device: the handheld terminal is not here).
// One instance hands out the terminal's services; reset() drops it, as a power cycle would, so that
// the next getInstance() starts with a fresh terminal.
package device;

import config.ConfigStore;
import logging.Logger;
import settings.DeviceSettings;

public class ServiceFactory {
    private static ServiceFactory instance;

    private final PrinterStatus printerStatus = new PrinterStatus();
    private final DeviceSettings deviceSettings = new DeviceSettings();
    private final ConfigStore configStore = new ConfigStore();
    private final Printer printer = new Printer();
    private final Storage storage = new Storage();
    private final NetworkClient networkClient = new NetworkClient();
    private final Logger logger = new Logger();

    public static synchronized ServiceFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public PrinterStatus getPrinterStatus() {
        return printerStatus;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public Printer getPrinter() {
        return printer;
    }

    public Storage getStorage() {
        return storage;
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    public Logger getLogger() {
        return logger;
    }
}
