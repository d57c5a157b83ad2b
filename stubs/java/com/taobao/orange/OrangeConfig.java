// Stands in for the Orange remote config SDK. Its values come from a settings file instead of the
// config server: stubs/orange.properties (or the file the system property "orange.settings"
// names), one "namespace/key=value" a line. update() stands in for a push from the config server.
package com.taobao.orange;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OrangeConfig {

    private static OrangeConfig instance;
    private final Properties settings = new Properties();
    private final List<Object[]> listeners = new ArrayList<Object[]>();

    public static synchronized OrangeConfig getInstance() {
        if (instance == null) {
            instance = new OrangeConfig();
            try (InputStream in = new FileInputStream(System.getProperty("orange.settings", "stubs/orange.properties"))) {
                instance.settings.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                // no settings: every key has its default
            }
        }
        return instance;
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        return settings.getProperty(namespace + "/" + key, defaultValue);
    }

    /** The values of a namespace by key, or null when it has none. */
    public synchronized Map<String, String> getConfigs(String namespace) {
        Map<String, String> values = null;
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith(namespace + "/")) {
                if (values == null) {
                    values = new HashMap<String, String>();
                }
                values.put(name.substring(namespace.length() + 1), settings.getProperty(name));
            }
        }
        return values;
    }

    /** The listener hears of each namespace now if it has values, and again at each update. */
    public synchronized void registerListener(String[] namespaces, OrangeConfigListener listener, boolean append) {
        for (String namespace : namespaces) {
            listeners.add(new Object[]{namespace, listener});
            for (String name : settings.stringPropertyNames()) {
                if (name.startsWith(namespace + "/")) {
                    listener.onConfigUpdate(namespace);
                    break;
                }
            }
        }
    }

    public synchronized void update(String namespace, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            settings.setProperty(namespace + "/" + e.getKey(), e.getValue());
        }
        for (Object[] l : listeners) {
            if (namespace.equals(l[0])) {
                ((OrangeConfigListener) l[1]).onConfigUpdate(namespace);
            }
        }
    }
}
