/*
 * Packs a coordinate pair into one string by offsetting each value by 1234 and replacing its
 * decimal point, e.g. (25.5, 121.5) gives "1259$5&1355$5"; a null argument throws
 * NullPointerException on unboxing.
 */
package com.LormeVio.cultural.CulturalModel;

public class LatLonToPt {

    //經緯度各加 1234 後以 $ 取代小數點，並以 & 串接
    public static String LatLonToPt(Double latitude, Double longitude){
        String outStr="";
        String latitudeString=latitude+1234+"";
        String longitudeString=longitude+1234+"";
        latitudeString=latitudeString.replace(".","$");
        longitudeString=longitudeString.replace(".","$");
        outStr=latitudeString+"&"+longitudeString;
        return outStr;
    }

}
