package gedi;

import java.util.Arrays;
import java.util.List;

/**
 * Which device projects offer which calls. Z3909 and Z3326 offer every call; Z1018, the model
 * without a battery, has no printer.
 */
public class ProjectValidator {
    private static final List<String> PROJECTS = Arrays.asList("Z3909", "Z3326", "Z1018");
    private static final List<String> PRINTER_CALLS = Arrays.asList("printInit", "printFinish", "printImageBase",
            "printBarCodeBase", "clearPrintDataCache", "PrintPaperGap", "getPrinterStatus", "getClearPrinterMileage",
            "setGrayLevel", "setPrintThreshold");

    public static boolean isSupported(String project, String call) {
        if (!PROJECTS.contains(project)) {
            return false;
        }
        return !("Z1018".equals(project) && PRINTER_CALLS.contains(call));
    }

    public static String getUnsupportedMessage() {
        return "this API is not supported on this device";
    }
}
