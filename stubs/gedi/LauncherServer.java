// Stand-in for the POS system API's launcher manager service (the server behind ILauncherManager):
// makes an activity of a package the installer holds the default launcher; false for a package that
// is not installed.
package gedi;

public class LauncherServer extends ILauncherManager.Stub {
    private final PackageInstallerServer installer;
    private String defaultLauncher;

    public LauncherServer(PackageInstallerServer installer) {
        this.installer = installer;
    }

    @Override
    public synchronized boolean setDefaultLauncher(String packageName, String className) {
        if (!installer.installed(packageName).isFile()) {
            return false;
        }
        defaultLauncher = packageName + "/" + className;
        return true;
    }
}
