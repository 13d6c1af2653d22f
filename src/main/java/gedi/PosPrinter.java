/*
 * Exposes the printer API as a process-wide singleton that calls remote printer, system-property
 * and package-manager services obtained from a DeviceService. Every public operation first pings
 * the system-property service and rebinds all three services when the ping fails. It then checks
 * that the device project supports the call and that the calling package holds permission. Content
 * calls check printer status before queuing images, barcodes or line feeds in the shared
 * PrintBuffer. getInstance must run before anything else touches InstanceHolder, because
 * construction reads the static service provider that getInstance sets.
 */
package gedi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;

/**
 * Single printer facade over remote printer, system-property and package-manager services. Content
 * is queued in PrintBuffer and only sent to the printer by printFinish.
 */
public class PosPrinter implements IPrinterService {
    /**
     * Shared by all calls, replaced on every getInstance call, and used for the package name in
     * permission checks.
     */
    private static Context context;
    /**
     * Read by the constructor and replaced by rebind with a newly located DeviceService.
     */
    private static DeviceService serviceProvider = null;
    PrinterRemote printer;
    SystemPropertyService systemProperties;
    PrintBuffer printBuffer = PrintBuffer.getInstance();
    PackageManagerApi permissionService;
    /**
     * The local print buffer was emptied when the job was started, so a status change or a finished
     * job leaves the content queued since then in place.
     */
    PrinterCallback callback = new PrinterCallback.Stub() {
        @Override
        public void onPrinterStatus(int status) throws RemoteException {
        }

        @Override
        public void onPrintFinished() throws RemoteException {
        }
    };

    private PosPrinter() {
        try {
            // A RemoteException here leaves the fields after the failing call unassigned. If
            // systemProperties itself stays unassigned, the ping in isConnectionBroken throws, the
            // exception is caught, and rebind runs.
            this.systemProperties = SystemPropertyService.Stub.asInterface(serviceProvider.getSystemPropertyBinder());
            this.printer = PrinterRemote.Stub.asInterface(serviceProvider.getPrinterBinder());
            this.permissionService = gedi.PackageManagerApi.Stub.asInterface(serviceProvider.getPM());

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call replaces the static context and device service and reinitialises PrintBuffer. The
     * singleton is built only once, so later calls do not rebind an instance that already exists.
     */
    public static PosPrinter getInstance(Context context, DeviceService deviceService) {
        DebugLog.log("DAL_LIB_Printer", "getInstance ==");
        PosPrinter.context = context;
        PosPrinter.serviceProvider = deviceService;
        PrintBuffer.getInstance().init(PosPrinter.context, null);
        return InstanceHolder.instance;
    }

    /**
     * Makes at most three attempts and pauses one second after each failure. After the third
     * failure it returns without throwing and keeps the previous proxies.
     */
    private void rebind() {
        int tryTimes = 0;
        DebugLog.log("DAL_LIB_Printer", "checkIfNeed reBind");

        while(tryTimes < 3) {
            try {
                serviceProvider = DeviceService.Stub.asInterface(BinderLocator.getService(BinderLocator.DEVICE_SERVICE));
                this.systemProperties = SystemPropertyService.Stub.asInterface(serviceProvider.getSystemPropertyBinder());
                this.printer = PrinterRemote.Stub.asInterface(serviceProvider.getPrinterBinder());
                this.permissionService = gedi.PackageManagerApi.Stub.asInterface(serviceProvider.getPM());
                DebugLog.log("DAL_LIB_Printer", "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("DAL_LIB_Printer", "reBindIfneed e is " + e);
                ++tryTimes;
                DebugLog.log("DAL_LIB_Printer", "reBindIfneed tryTimes=" + tryTimes);

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }

    }

    private boolean isConnectionBroken() {
        try {
            // Any exception, including a dead binder or an unassigned proxy, counts as a broken
            // connection.
            this.systemProperties.ping();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("DAL_LIB_Printer", "checkIfNeed e is " + e);
            return true;
        }
    }

    private void ensureConnected() {
        if (isConnectionBroken()) {
            this.rebind();
        }

    }

    private void checkProjectAndPermission(String apiName, String apiType) throws RemoteException {
        // An unsupported project is rejected before permission is checked. Both failures surface
        // as RemoteException with a message from the helper classes.
        if (ProjectValidator.isSupported(this.getProjectName(), apiName)) {
            if (!this.hasPermission(apiType)) {
                throw new RemoteException(DebugLog.permissionDeniedMessage());
            }
        } else {
            throw new RemoteException(ProjectValidator.getUnsupportedMessage());
        }
    }

    private String getProjectName() throws RemoteException {
        // The second argument is the value used when the property is absent.
        return this.systemProperties.getProperty("ro.device.project", "Z3909");
    }

    private boolean hasPermission(String level) throws RemoteException {
        // When permission checking is disabled, access is granted without querying the package
        // manager.
        if (DebugLog.isPermissionCheckEnabled() && !this.permissionService.hasPermission(context.getPackageName(), level)) {
            DebugLog.log("DAL_LIB_Printer", "no Permission");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int printInit() throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("printInit", "customer");
        this.printer.init();
        return 0;
    }

    @Override
    public int printFinish() throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("printFinish", "customer");
        DebugLog.log("DAL_LIB_Printer", "printFinish");
        // The buffer is sent before startPrint and cleared only afterwards, so an exception from
        // any of these remote calls leaves the queued content in the buffer.
        this.printer.printData(this.printBuffer.getData(), 0);
        this.printer.registerCallback(this.callback);
        this.printer.startPrint();
        this.printBuffer.clear();
        return 0;
    }

    @Override
    public int printImageBase(Bitmap bitmap, int width, int height, Alignment align, int leftDistance) throws RemoteException {
        this.ensureConnected();
        DebugLog.log("DAL_LIB_Printer", "printImageBase==width ==" + width + "height=" + height + "Align=" + align + "offset=" + leftDistance);
        this.checkProjectAndPermission("printImageBase", "customer");
        int ret;
        // A nonzero device status is translated and returned, and nothing is queued.
        if ((ret = this.printer.checkStatus()) != 0) {
            return this.mapStatusCode(ret);
        } else {
            // Oversized images are shrunk to the line width with the height scaled in proportion:
            // a 500x300 request becomes 384x230, because 300 x 384/500 = 230.4 is truncated.
            if (width > PrintBuffer.LINE_DOTS) {
                height = (int)(height * ((float)PrintBuffer.LINE_DOTS / width));
                width = PrintBuffer.LINE_DOTS;
                DebugLog.log("DAL_LIB_Printer", "height" + height);
            }

            // The bitmap is rescaled only when the target height exceeds its own height; otherwise
            // the original bitmap is queued with the target size.
            if (height > bitmap.getHeight()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

            DebugLog.log("DAL_LIB_Printer", "printImageBase==width ==" + width + "height=" + height + "Align=" + align + "offset=" + leftDistance);
            // Alignment is converted between enums by constant name, so every Alignment name must
            // exist in PrintAlignment. leftDistance becomes the left edge of the item's rect.
            this.printBuffer.add(new PictureItem(new Rect(leftDistance, 0, 0, 0), PrintAlignment.valueOf(align.toString()), bitmap, width, height));
            return 0;
        }
    }

    @Override
    public int printBarCodeBase(String barCode, FontConfig barCodeType, StringStyle barWidth, int height, int offset) throws RemoteException {
        this.ensureConnected();
        DebugLog.log("DAL_LIB_Printer", "printBarCodeBase==barCode ==" + barCode + "barCodeType=" + barCodeType + "barWidth=" + barWidth + "height=" + height + "offset=" + offset);
        this.checkProjectAndPermission("printBarCodeBase", "customer");
        int ret;
        if ((ret = this.printer.checkStatus()) != 0) {
            return this.mapStatusCode(ret);
        } else {
            Bitmap bitmap = null;
            BarcodeFormat barCodeFormat;
            // The barcode type is mapped by constant name, so a type with no BarcodeFormat
            // counterpart throws IllegalArgumentException here. Four formats use dedicated
            // BarcodeBitmaps overloads and all other formats share one.
            if ((barCodeFormat = BarcodeFormat.valueOf(barCodeType.toString())) == BarcodeFormat.RSS_14) {
                bitmap = BarcodeBitmaps.encodeBitmap(barCode, 29, this.mapBarCodeWidth(barWidth), height);
            } else if (barCodeFormat == BarcodeFormat.MAXICODE) {
                bitmap = BarcodeBitmaps.encodeBitmap(barCode, "", this.mapBarCodeWidth(barWidth), height, 4);
            } else if (barCodeFormat == BarcodeFormat.RSS_EXPANDED) {
                bitmap = BarcodeBitmaps.encodeExpandedBitmap(barCode, 31, this.mapBarCodeWidth(barWidth), height);
            } else if (barCodeFormat == BarcodeFormat.UPC_EAN_EXTENSION) {
                bitmap = BarcodeBitmaps.encodeBitmap(barCode, "", this.mapBarCodeWidth(barWidth), height);
            } else {
                bitmap = BarcodeBitmaps.encodeBitmap(barCode, barCodeFormat, this.mapBarCodeWidth(barWidth), height);
            }

            // A failed bitmap generation is reported as 6, and nothing is queued.
            if (bitmap == null) {
                return 6;
            } else {
                int width;
                // Same 384 px cap as printImageBase. The height is recomputed from the bitmap's
                // aspect ratio, so 768x100 is queued as 384x50.
                if (bitmap.getWidth() > PrintBuffer.LINE_DOTS) {
                    width = PrintBuffer.LINE_DOTS;
                    height = (int)(bitmap.getHeight() * ((float)PrintBuffer.LINE_DOTS / bitmap.getWidth()));
                    DebugLog.log("DAL_LIB_Printer", "height" + height);
                } else {
                    // A barcode within the line width keeps the caller's height rather than the
                    // bitmap's own height.
                    width = bitmap.getWidth();
                }

                // Barcode items carry no alignment, only the left offset.
                this.printBuffer.add(new PictureItem(new Rect(offset, 0, 0, 0), bitmap, width, height));
                return 0;
            }
        }
    }

    @Override
    public int clearPrintDataCache() throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("clearPrintDataCache", "customer");
        // Drops only locally queued content; nothing is sent to the printer.
        this.printBuffer.clear();
        return 0;
    }

    @Override
    public int printPaperGap(int step) throws RemoteException {
        this.ensureConnected();
        DebugLog.log("DAL_LIB_Printer", "PrintPaperGap==step ==" + step);
        this.checkProjectAndPermission("PrintPaperGap", "customer");
        int ret;
        if ((ret = this.printer.checkStatus()) != 0) {
            return this.mapStatusCode(ret);
        } else if (step <= 0) {
            return this.mapStatusCode(1);
        } else {
            String str = "";

            // Builds one newline per step, so step 3 queues "\n\n\n" as a single line-feed item.
            for(int i = 0; i < step; ++i) {
                str = str + "\n";
            }

            this.printBuffer.add(new LineFeedItem(str));
            return 0;
        }
    }

    @Override
    public int getPrinterStatus(int[] buffer) throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("getPrinterStatus", "customer");
        // The status is queried even when the buffer is unusable, but it is delivered only through
        // buffer[0]; the return value reports whether it could be stored there.
        int ret = this.printer.checkStatus();
        if (buffer != null && buffer.length > 0) {
            buffer[0] = this.mapStatusCode(ret);
            DebugLog.log("DAL_LIB_Printer", "getPrinterStatus==status ==" + buffer[0]);
            return ResultCode.SUCCESS.getValue();
        } else {
            return ResultCode.Fail.getValue();
        }
    }

    @Override
    public int getClearPrinterMileage(int clear, byte[] buffer) throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("getClearPrinterMileage", "customer");
        if (buffer.length < 4) {
            return ResultCode.Fail.getValue();
        } else {
            // clear is passed straight to the remote counter call.
            long pixLength = this.printer.getPixelCount(clear);
            DebugLog.log("DAL_LIB_Printer", "pixLength==" + pixLength);
            // The count is divided by 7.5 and truncated, then stored big-endian in the first four
            // bytes: 1500 gives 200, written as 0x00, 0x00, 0x00, 0xC8.
            int mmLength = (int)(pixLength / 7.5);
            DebugLog.log("DAL_LIB_Printer", "mmLength==" + mmLength);
            buffer[0] = (byte)(mmLength >> 24 & 255);
            buffer[1] = (byte)(mmLength >> 16 & 255);
            buffer[2] = (byte)(mmLength >> 8 & 255);
            buffer[3] = (byte)(mmLength & 255);
            return ResultCode.SUCCESS.getValue();
        }
    }

    @Override
    public int setGrayLevel(int setting) throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("setGrayLevel", "customer");
        DebugLog.log("DAL_LIB_Printer", "level==setGrayLevel" + setting);
        // Clamps the level to the range 2 to 4, so 7 becomes 4 and 0 becomes 2.
        if (setting > 4) {
            setting = 4;
        }

        if (setting < 2) {
            setting = 2;
        }

        this.printer.setGrayLevel(setting);
        return 0;
    }

    @Override
    public void setPrintThreshold(int threshold) throws RemoteException {
        this.ensureConnected();
        this.checkProjectAndPermission("setPrintThreshold", "customer");
        // Accepted thresholds run from 128 to 253 inclusive. The value is written to a system
        // property instead of being sent to the printer.
        if (threshold >= 128 && threshold < 254) {
            this.systemProperties.setProperty("persist.sys.print.gray_avg", String.valueOf(threshold));
        } else {
            throw new RemoteException(DebugLog.getRangeErrorMessage());
        }
    }

    /**
     * Translates the five device codes 0, 1, 2, 3 and 7; every other code maps to OTHERERROR.
     */
    public int mapStatusCode(int statusCode) {
        if (statusCode == 0) {
            return PrinterStatusCode.SUCCESS.getValue();
        } else if (statusCode == 1) {
            return PrinterStatusCode.NOPAPER.getValue();
        } else if (statusCode == 3) {
            return PrinterStatusCode.UNKNOWN.getValue();
        } else if (statusCode == 2) {
            return PrinterStatusCode.HIGHTEMP.getValue();
        } else {
            return statusCode == 7 ? PrinterStatusCode.BUSY.getValue() : PrinterStatusCode.OTHERERROR.getValue();
        }
    }

    /**
     * A null or unlisted style falls back to NORMAL.
     */
    public int mapBarCodeWidth(StringStyle style) {
        if (style == StringStyle.SMALL) {
            return PrinterStatusCode.SMALL.getValue();
        } else if (style == StringStyle.NORMAL) {
            return PrinterStatusCode.NORMAL.getValue();
        } else if (style == StringStyle.LARGE) {
            return PrinterStatusCode.LARGE.getValue();
        } else {
            return style == StringStyle.HUGE ? PrinterStatusCode.HUGE.getValue() : PrinterStatusCode.NORMAL.getValue();
        }
    }

    /**
     * The holder class is initialised on first access to instance, so the JVM creates the
     * singleton once, at that moment. getInstance sets the service provider just before it makes
     * that access.
     */
    public static class InstanceHolder {
        public static PosPrinter instance = new PosPrinter();
    }
}
