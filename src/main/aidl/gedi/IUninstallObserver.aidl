package gedi;

interface IUninstallObserver {
    void onUninstallFinished(String result, int returnCode);
}
