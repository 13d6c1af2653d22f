// Stand-in for the POS system API's package installer service (the server behind
// IPackageInstaller): installs an APK by path under root by copying it to data/app/<package>.apk,
// the package being the file's name without ".apk", and uninstalls by package name, telling the
// observers Android's result codes (INSTALL_SUCCEEDED / INSTALL_FAILED_INVALID_URI, DELETE_SUCCEEDED
// / DELETE_FAILED_INTERNAL_ERROR).
package gedi;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PackageInstallerServer extends IPackageInstaller.Stub {
    private final File root;

    public PackageInstallerServer(File root) {
        this.root = root;
    }

    @Override
    public void install(String path, IInstallObserver observer) throws RemoteException {
        String packageName = new File(path).getName().replaceFirst("\\.apk$", "");
        int code = PackageManager.INSTALL_SUCCEEDED;
        try {
            File target = installed(packageName);
            target.getParentFile().mkdirs();
            Files.copy(new File(root, path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            code = PackageManager.INSTALL_FAILED_INVALID_URI;
        }
        observer.onInstallFinished(code, packageName);
    }

    @Override
    public void uninstall(String packageName, IUninstallObserver observer) throws RemoteException {
        boolean deleted = packageName != null && installed(packageName).delete();
        observer.onUninstallFinished(packageName, deleted ? PackageManager.DELETE_SUCCEEDED : PackageManager.DELETE_FAILED_INTERNAL_ERROR);
    }

    File installed(String packageName) {
        return new File(root, "data/app/" + packageName + ".apk");
    }
}
