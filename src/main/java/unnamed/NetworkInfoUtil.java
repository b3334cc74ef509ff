/*
 * Reports on the device's network: local IP addresses, connection type, mobile radio type and
 * operator code. checkNetwork is the only method with side effects. It reads the active
 * connection, writes AppConfig.isWifi and AppConfig.networkAvailable, switches the proxy through
 * NetworkConfig and shows toasts. The other methods only read from the interfaces and system
 * services they are given or look up, and they return strings.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkInfoUtil {
    
    
    public static String getLocalIp() {  
          try {  
               Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
               while (en.hasMoreElements()) {  
                    NetworkInterface intf = en.nextElement();  
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                         InetAddress inetAddress = enumIpAddr.nextElement();  
                         if (!inetAddress.isLoopbackAddress()) {  
                              return inetAddress.getHostAddress().toString();  
                         }  
                    }  
               }  
          } catch (SocketException ex) {  
              LogUtils.logException(ex);
          }  
          return "0.0.0.0";  
     }  
  
  
    public static String getWifiIp(WifiManager wifiManager) {  
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
          // The int is unpacked by ipToString, lowest byte first.
          int ipAddress = wifiInfo.getIpAddress();  
          return ipToString(ipAddress);  
     }  
     
  
     private static String ipToString(int i) {  
          return String.format("%d.%d.%d.%d", i & 0xff, i >> 8 & 0xff, i >> 16 & 0xff, i >> 24 & 0xff);  
     }  
     
    
    
    
    /**
     * 检测网络类型
     * @param cm
     * @param context
     */
    public static void checkNetwork(ConnectivityManager cm,Context context){
        // Stays null for any connection type other than mobile or Wi-Fi, so the debug toast then
        // shows "null".
        String netType = null;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        //Network is present and connected
        if(networkInfo != null && networkInfo.isConnected()){
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "Mobile";
                    //关闭代理
                    AppConfig.isWifi = false;
                    
                    // On mobile, a non-empty default proxy host makes NetworkConfig apply the
                    // default proxy; with no host, the proxy setting is left as it was.
                    if(!TextUtils.isEmpty(Proxy.getDefaultHost())){
                        if(NetworkConfig.isDebugEnabled()){
                            ToastUtil2.show(context, "您当前正在使用代理上网.");
                        }
                        NetworkConfig.applyDefaultProxy();
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "WiFi";
                    AppConfig.isWifi = true;
                    // Wi-Fi always clears the proxy, whatever an earlier mobile connection set.
                    NetworkConfig.clearProxy();
                    break;
    
                default:
                    break;
            }
            // getLocalIp is called only for this debug toast.
            if(NetworkConfig.isDebugEnabled()){
                ToastUtil2.show(context, "网络类型:"+netType+" ("+getLocalIp()+")");
            }
            AppConfig.networkAvailable = true;
        }else{
            // When there is no active network, or it is not connected, the availability flag is
            // cleared. The disconnect toast is shown even when debugging is off.
            AppConfig.networkAvailable = false;
            LogUtils.error("networkInfo == null");
            ToastUtil2.show(context, "温馨提示：网络已断开!");
        }
    }
    
    
    /**
     * These are the labels getNetworkType returns, one for each TelephonyManager constant it
     * handles.
     */
    private static final String TYPE_UNKNOWN = "UNKNOWN";
    private static final String TYPE_GPRS = "GPRS";
    private static final String TYPE_EDGE = "EDGE";
    private static final String TYPE_UMTS = "UMTS";
    private static final String TYPE_CDMA = "CDMA";
    private static final String TYPE_EVDO_0 = "EVDO_0";
    private static final String TYPE_EVDO_A = "EVDO_A";
    private static final String TYPE_1XRTT = "1xRTT";
    private static final String TYPE_HSDPA = "HSDPA";
    private static final String TYPE_HSUPA = "HSUPA";
    private static final String TYPE_HSPA = "HSPA";
    private static final String TYPE_IDEN = "IDEN";
    private static final String TYPE_EVDO_B = "EVDO_B";
    private static final String TYPE_LTE = "LTE";
    private static final String TYPE_EHRPD = "EHRPD";
    private static final String TYPE_HSPAP = "HSPAP";
    
    /**
     * Maps the telephony radio type to a short label. An unlisted code is returned as its decimal
     * number, so a code of 20 returns "20".
     */
    public static String getNetworkType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String s = "";
        switch (telManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                s = TYPE_UNKNOWN;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                s = TYPE_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                s = TYPE_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                s = TYPE_UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s = TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                s = TYPE_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                s = TYPE_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                s = TYPE_1XRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                s = TYPE_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                s = TYPE_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                s = TYPE_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                s = TYPE_IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = TYPE_EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                s = TYPE_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                s = TYPE_EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                s = TYPE_HSPAP;
                break;
            default:
                s = String.valueOf(telManager.getNetworkType());
                break;
        }
        return s;
    }
    
    private static final String IMSI_PREFIX_46000 = "46000";
    private static final String IMSI_PREFIX_46002 = "46002";
    private static final String IMSI_PREFIX_46001 = "46001";
    private static final String IMSI_PREFIX_46003 = "46003";
    private static final String IMSI_PREFIX_460003 = "460003";
    private static final String OPERATOR_CHU = "CHU";
    private static final String OPERATOR_CHA = "CHA";
    private static final String OPERATOR_CMCC = "CMCC";
    
    public static  String getOperatorCode(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId may return null when no subscriber ID is available, and null is then
        // returned as is.
        String imsi = telManager.getSubscriberId();
        if(imsi != null) {    
            // Prefixes are tested in this order and the first match wins. An IMSI that matches
            // none is returned unchanged rather than as an operator code.
            if(imsi.startsWith(IMSI_PREFIX_46000) || imsi.startsWith(IMSI_PREFIX_46002)) {
                
                 return OPERATOR_CMCC;
            }else if(imsi.startsWith(IMSI_PREFIX_46001)){
                return OPERATOR_CHU;
            }else if(imsi.startsWith(IMSI_PREFIX_46003) || imsi.startsWith(IMSI_PREFIX_460003)){
                return OPERATOR_CHA;
            }
        }
        return imsi;
    }
}
