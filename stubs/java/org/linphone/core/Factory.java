// Plain stand-in for the SIP engine library (org.linphone.core), compiled with the app.
// No SIP on the wire.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/** Entry point of the engine: makes addresses, credentials, configs and cores. */
public class Factory {
    private static Factory instance;
    private final Map<String, Config> configs = new HashMap<>();

    private Factory() {
    }

    public static synchronized Factory instance() {
        if (instance == null) {
            instance = new Factory();
        }
        return instance;
    }

    /**
     * Parses {@code sip:user@domain}, {@code "Name" <sip:user@domain>} or
     * {@code <sip:host:port;transport=tls>}. Returns null when the text is not a SIP address.
     */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    /** Credentials for Core.addAuthInfo. Any argument may be null. */
    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain, String algorithm) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain, algorithm);
    }

    /**
     * The settings store saved at path (loaded if the file exists). The same path gives the same
     * Config object, so a core and the app's preferences share one set of values. A null path
     * makes a config kept in memory only.
     */
    public synchronized Config createConfig(String path) {
        if (path == null) {
            return new Config(null);
        }
        Config config = configs.get(path);
        if (config == null) {
            config = new Config(path);
            configs.put(path, config);
        }
        return config;
    }

    /** A new core using the config saved at configPath (the factory config is not used). */
    public Core createCore(String configPath, String factoryConfigPath, Object systemContext) {
        return new Core(createConfig(configPath));
    }

    /** A new core using this config. */
    public Core createCoreWithConfig(Config config, Object systemContext) {
        return new Core(config == null ? createConfig(null) : config);
    }
}
