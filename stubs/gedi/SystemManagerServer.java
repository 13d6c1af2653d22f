// Stand-in for the POS system API's system manager service (the server behind ISystemManager): files
// by path under root, the device's file system here; a system update handed to recovery as Android's
// RecoverySystem does (the package written to cache/recovery/command); the private ADB key kept in
// data/misc/adb/adb_keys (0 when kept, -1 otherwise).
package gedi;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SystemManagerServer extends ISystemManager.Stub {
    private final File root;

    public SystemManagerServer(File root) {
        this.root = root;
    }

    @Override
    public boolean fileExists(String path) {
        return new File(root, path).isFile();
    }

    @Override
    public byte[] readFile(String path) {
        try {
            return Files.readAllBytes(new File(root, path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean systemUpdate(String path) {
        return fileExists(path) && write("cache/recovery/command", "--update_package=" + path + "\n");
    }

    @Override
    public int setPrivateAdbKey(String key) {
        return !TextUtils.isEmpty(key) && write("data/misc/adb/adb_keys", key + "\n") ? 0 : -1;
    }

    private boolean write(String path, String text) {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
