package gedi;

import gedi.IInstallObserver;
import gedi.IUninstallObserver;

interface IPackageInstaller {
    void install(String path, IInstallObserver observer);

    void uninstall(String packageName, IUninstallObserver observer);
}
