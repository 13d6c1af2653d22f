package gedi;

interface IInstallObserver {
    void onInstallFinished(int returnCode, String packageName);
}
