package gedi;

interface ILauncherManager {
    boolean setDefaultLauncher(String packageName, String className);
}
