/*
 * Collects device identity strings for the billing path. The constructor reads the MIDlet's
 * Network-Mode attribute into a static field. The getters look up MIDP and vendor system
 * properties, trying several names in order. The platform string is split three ways, into vendor,
 * model and version.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Device strings for the charge messages, from the MIDP system properties ("" where the device
 * gives none), and the parts of a charge message. It only builds strings; sending and the purchase
 * checks stay in ChargeManager.
 */
public final class DeviceInfo {
    /**
     * Static although the constructor sets it, so every caller sees the value from the last
     * DeviceInfo created; it is 0 before one exists.
     */
    private static int networkMode;

    /**
     * The MIDlet attribute Network-Mode: 1 selects the operator channel (buildSmsPartsFor).
     */
    public DeviceInfo(MIDlet midlet) {
        String mode = midlet.getAppProperty("Network-Mode");
        // Any value other than exactly "1", including a missing attribute, selects mode 0.
        networkMode = "1".equals(mode) ? 1 : 0;
    }

    public static int getNetworkMode() {
        return networkMode;
    }

    /**
     * {payload prefix, address suffix}: the fee of one message goes before the content.
     */
    public static String[] buildSmsParts(int fee) {
        return new String[]{String.valueOf(fee), ""};
    }

    /**
     * {payload, address suffix} on the operator channel: the cp id and the item's charge index.
     */
    public String[] buildSmsPartsFor(int index, int cpId) {
        // A cp id of 12 and an index of 3 give "12 3".
        return new String[]{new StringBuffer().append(cpId).append(' ').append(index).toString(), ""};
    }

    public static String getSubscriberId() {
        // The property names are tried in order, and the first one that is not null wins.
        return property(new String[]{"IMSI", "com.nokia.mid.imsi", "phone.imsi", "com.sonyericsson.imsi"});
    }

    public static String getImei() {
        return property(new String[]{"IMEI", "com.nokia.mid.imei", "phone.imei", "com.sonyericsson.imei"});
    }

    /**
     * microedition.platform reads like "Nokia6300/07.21": the vendor is the part before the first
     * digit, space, '-' or '/', the model the part before '/', the version the rest.
     */
    public static String getVendor() {
        String platform = property(new String[]{"microedition.platform"});
        int end = 0;
        // For "Nokia6300/07.21" the scan stops at '6' and gives "Nokia"; an empty platform string
        // gives "".
        while (end < platform.length() && !Character.isDigit(platform.charAt(end)) && " -/".indexOf(platform.charAt(end)) < 0) {
            end++;
        }
        return platform.substring(0, end);
    }

    public static String getModel() {
        String platform = property(new String[]{"microedition.platform"});
        int slash = platform.indexOf('/');
        // Without a slash, the whole platform string is the model.
        return slash < 0 ? platform : platform.substring(0, slash);
    }

    public static String getOsVersion() {
        String platform = property(new String[]{"microedition.platform"});
        int slash = platform.indexOf('/');
        // "Nokia6300/07.21" gives "07.21"; without a slash, the version comes from
        // microedition.profiles instead.
        return slash < 0 ? property(new String[]{"microedition.profiles"}) : platform.substring(slash + 1);
    }

    private static String property(String[] names) {
        for (int i = 0; i < names.length; i++) {
            String value = System.getProperty(names[i]);
            if (value != null) {
                return value;
            }
        }
        // When none of the names is set the result is "", so callers never get null.
        return "";
    }
}
