// Stands in for the Orange remote config SDK. Its values come from a settings file instead of the
// config server: stubs/orange.properties (or the file the system property "orange.settings"
// names), one "namespace/key=value" a line.
package com.taobao.orange;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class OrangeConfig {

    private static OrangeConfig instance;
    private final Properties settings = new Properties();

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
}
