package gedi;

interface ISystemManager {
    boolean fileExists(String path);

    byte[] readFile(String path);

    boolean systemUpdate(String path);

    int setPrivateAdbKey(String key);
}
