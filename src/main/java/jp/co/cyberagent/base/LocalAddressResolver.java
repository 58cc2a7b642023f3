/*
 * Finds the device's non-loopback IP addresses by scanning network interfaces, sorts them into
 * IPv4, IPv6 link-local, IPv6 site-local and P2P link-local slots, and hands out the first filled
 * slot from a caller's preference list. Each lookup rescans, and a non-empty scan is copied into a
 * static cache that is served when a later scan finds nothing. An optional connectivity receiver
 * triggers a rescan on each network change so the cache stays current, and it is registered only
 * when the app holds ACCESS_NETWORK_STATE.
 */
package jp.co.cyberagent.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

class LocalAddressResolver {
    final private static String tag = "ab";
    /**
     * Holds at most one address per category; null means none was found.
     */
    static class AddressSet {
        public String ipv4;
        public String ipv6LinkLocal;
        public String ipv6SiteLocal;
        public String ipv6LinkLocalP2P;

        /**
         * True only when all four slots are null; currentAddresses uses this to decide whether to
         * fall back to the cache.
         */
        public boolean isEmpty() {
            return ipv4 == null
                    && ipv6LinkLocal == null
                    && ipv6SiteLocal == null
                    && ipv6LinkLocalP2P == null;
        }

        public String toString() {
            return "ipv4:" + ipv4 + ", %n "
                    + "ipv6LinkLocal:" + ipv6LinkLocal + ", %n "
                    + "ipv6LinkLocalP2P:" + ipv6LinkLocalP2P + ", %n "
                    + "ipv6SiteLocal:" + ipv6SiteLocal;
        }

        /**
         * Overwrites all four slots, including with nulls, so the cache mirrors the latest
         * non-empty scan exactly; a null argument leaves it unchanged.
         */
        public void copyFrom(AddressSet other) {
            if (other == null) { return; }

            ipv4 = other.ipv4;
            ipv6LinkLocal = other.ipv6LinkLocal;
            ipv6LinkLocalP2P = other.ipv6LinkLocalP2P;
            ipv6SiteLocal = other.ipv6SiteLocal;
        }
    }

    ;

    /**
     * Last non-empty scan result, shared by all callers and updated in place.
     */
    private static final AddressSet cachedAddresses = new AddressSet();


    /**
     * Preference keys for getAddress; Unspecified matches no slot and so always yields null.
     */
    public enum AddressType {
        IPv4,
        IPv6LinkLocal,
        IPv6SiteLocal,
        IPv6LinkLocalP2P,
        Unspecified,
    }

    ;

    static class ConnectivityReceiver extends BroadcastReceiver {
        private final Context appContext;

        public ConnectivityReceiver(Context context) {
            appContext = context.getApplicationContext();
        }

        /**
         * The result is discarded; the call is made only to refresh cachedAddresses.
         */
        private void onConnectivityChanged(Context context, Intent intent) {
            LocalAddressResolver.currentAddresses();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onConnectivityChanged(context, intent);
            }
        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            appContext.unregisterReceiver(this);
        }
    }

    ;

    private static ConnectivityReceiver receiver;

    /**
     * Without the permission the method returns without creating or registering a receiver.
     */
    public static void startMonitoring(Context context) {
        if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            return;
        }
        receiver = new ConnectivityReceiver(context);
        receiver.register();
    }

    public static void stopMonitoring() {
        if (receiver == null) {
            return;
        }
        receiver.unregister();
    }


    /**
     * Tries the candidates in order and returns the first non-null address; with none found, or no
     * candidates given, it returns 0.0.0.0. Example: getAddress(IPv4, IPv6LinkLocal) on an
     * IPv6-only link returns the link-local address.
     */
    public static String getAddress(AddressType... candidate) {
        AddressSet addresses = currentAddresses();
        for (AddressType addressType : candidate) {
            String address = pickAddress(addresses, addressType);
            if (address != null) {
                return address;
            }
        }
        return "0.0.0.0";
    }

    private static String pickAddress(AddressSet addresses, AddressType addressType) {
        String address;
        switch (addressType) {
            case IPv4:
                address = addresses.ipv4;
                break;
            case IPv6LinkLocal:
                address = addresses.ipv6LinkLocal;
                break;
            case IPv6LinkLocalP2P:
                address = addresses.ipv6LinkLocalP2P;
                break;
            case IPv6SiteLocal:
                address = addresses.ipv6SiteLocal;
                break;
            default:
                address = null;
                break;
        }
        return address;
    }

    /**
     * Check a permission is acquired.
     *
     * @param context    the target context.
     * @param permission permission to check.
     * @return true if acquired.
     */
    private static boolean hasPermission(Context context, String permission) {
        int result = context.checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Returns the fresh scan when it found anything, otherwise the cached set from the last
     * successful scan, which may itself be empty.
     */
    private static AddressSet currentAddresses() {
        AddressSet addresses = scanInterfaces();
        if (addresses.isEmpty()) {
            return cachedAddresses;
        } else {
            cachedAddresses.copyFrom(addresses);
            return addresses;
        }
    }

    private static AddressSet scanInterfaces() {
        AddressSet set = new AddressSet();
        try {

            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();


                    // Loopback addresses are skipped; when several addresses fall in one category
                    // the last one enumerated wins.
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    // Upper-casing first lets the P2P check match regardless of case; the scope
                    // suffix is kept in name for that check but removed from the stored value.
                    String name = inetAddress.getHostAddress().toUpperCase(Locale.ENGLISH);
                    String simpleName = stripScopeId(name);

                    if (inetAddress instanceof Inet4Address) {
                        set.ipv4 = simpleName;
                    }

                    // An IPv6 address can fill a link-local slot, the site-local slot, or neither;
                    // IPv6 addresses that are neither link-local nor site-local are not stored.
                    if (inetAddress instanceof Inet6Address && inetAddress.isLinkLocalAddress()) {
                        if (isP2pInterface(name)) {
                            set.ipv6LinkLocalP2P = simpleName;
                        } else {
                            set.ipv6LinkLocal = simpleName;
                        }
                    }
                    if (inetAddress instanceof Inet6Address && inetAddress.isSiteLocalAddress()) {
                        set.ipv6SiteLocal = simpleName;
                    }

                }
            }
        } catch (SocketException e) { // error does not matter, the set found so far is returned
        } catch (NullPointerException e) {
        }
        return set;
    }

    /**
     * Matches host addresses whose scope suffix names a p2p0 interface, e.g. FE80::1%P2P0.
     */
    private static boolean isP2pInterface(String name) {
        return name.endsWith("P2P0");
    }

    /**
     * Cuts everything from the first percent sign, so FE80::1%WLAN0 becomes FE80::1; addresses
     * without one are returned unchanged.
     */
    private static String stripScopeId(String name) {
        int percentIndex = name.indexOf('%');
        if (percentIndex >= 0) {
            return name.substring(0, percentIndex);
        } else {
            return name;
        }
    }
}
