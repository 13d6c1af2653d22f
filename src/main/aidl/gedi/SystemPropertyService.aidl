package gedi;

interface SystemPropertyService {
    void ping();
    String getProperty(String key, String defaultValue);
    void setProperty(String key, String value);
    float getBatteryLevel();
}
