/*
 * Holds carrier and network identity in static fields shared across the process: a WirelessCarrier
 * value, the network and country codes, and the network operator name. init fills the codes from
 * the resource configuration and the name from TelephonyManager, and the setters can override any
 * value afterwards. Until init or a setter runs, the carrier is U, the name is empty and both
 * codes are null.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

/**
 * Anything pertaining to a carrier this class touches.
 */
public class CarrierData {

    /**
     * Stays U until setCarrier is called, because init never changes it.
     */
    private static WirelessCarrier carrier = WirelessCarrier.U;
    private static String MNC;
    private static String MCC;
    private static String CARRIER_STRING = "";
    /** Initializes Mobile Network Code (MNC), Mobile Country Code (MCC), and Carrier String
     * values based on network data.
     */
    public static void init(Context context){
        try{
            Configuration config = context.getResources().getConfiguration();
            // String.valueOf turns an undefined code into "0" rather than null or an empty string.
            MNC = String.valueOf(config.mnc);
            MCC = String.valueOf(config.mcc);

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(manager != null){
                CARRIER_STRING = manager.getNetworkOperatorName();
            }else{
                CARRIER_STRING = "";
            }
        }catch(Exception e){
            // On any failure both codes become empty strings, and the operator name keeps whatever
            // value it already had.
            DLog.v("Error retrieving MNC or MCC: " + e.getMessage());
            MNC = "";
            MCC = "";
        }
    }

    public static enum WirelessCarrier {
        VZW, ATT, U, NC;

        /**
         * Matching is exact and case-sensitive, so any other string, such as "vzw", maps to NC,
         * and a null argument throws.
         */
        public static WirelessCarrier fromString(String carrier){
            if(carrier.equals("VZW")){
                return VZW;
            }else if(carrier.equals("ATT")){
                return ATT;
            }else if(carrier.equals("U")){
                return U;
            }else{
                return NC;
            }
        }

        /**
         * Only VZW and ATT have names; U and NC both return an empty string.
         */
        public static String fullCarrierName(WirelessCarrier carrier){
            switch(carrier){
                case VZW:
                    return "Verizon Wireless";
                case ATT:
                    return "AT&T";
                default:
                    return "";
            }
        }
    }
    
    public static void setCarrier(WirelessCarrier carrier){
    	CarrierData.carrier = carrier;
    }
    
    public static WirelessCarrier getCarrier(){
    	return CarrierData.carrier;
    }
    
	public static void setMNC(String mnc){
    	CarrierData.MNC = mnc;
    }
    
    public static String getMNC(){
    	return CarrierData.MNC;
    }
    
    public static void setMCC(String mcc){
    	CarrierData.MCC = mcc;
    }
    
    public static String getMCC(){
    	return CarrierData.MCC;
    }

    public static void setCarrierString(String carrierString){ CARRIER_STRING=carrierString; }

    public static String getCarrierString(){ return CARRIER_STRING; }

}
