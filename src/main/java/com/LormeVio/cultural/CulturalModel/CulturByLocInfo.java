/*
 * Holds the data for one cultural site as public fields and moves it between Android components
 * through Parcelable. writeToParcel and readFromParcel walk the same fields in the same order. The
 * Parcel constructor chains to the no-argument constructor before reading, so a rebuilt object
 * gets a fresh Location plus its parcelled values. Coordinates are kept as strings and become a
 * Location only when getLocation is called.
 */
package com.LormeVio.cultural.CulturalModel;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record for one cultural site. Only the fields written in writeToParcel survive a
 * parcel round trip. yaer, disatnceString, distanceNow, isShow and MarkerType come back with their
 * initial values, and mLocation is a new Location that getLocation fills from the coordinates.
 */
public class CulturByLocInfo implements  Parcelable {
    /**
     * Shared with callers: getLocation updates and returns this same object rather than a new one.
     */
    private Location mLocation=null;
    public String mId=null;
    public String mName=null;
    public String mCaseName=null;

    /**
     * -1 marks an id that was never set; it is parcelled as an int, so the marker survives a round
     * trip.
     */
    public int mPoiId=-1;
    /**
     * Parsed by Location.convert in getLocation, so it must be decimal degrees or a
     * colon-separated degrees/minutes/seconds string, e.g. "25.0330" or "25:1:58.8".
     */
    public String mLatitude=null;
    public String mLongitude=null;

    public String mRegion=null;
    public String mCategoryID=null;
    public String mType=null;
    public String mClass=null;
    public String mAddress=null;
    public String mCaseid=null;
    public String PUTs=null;
    public String PanoramaSite=null;
    public String images=null;
    public String monthAndDay=null;
    public String mstartDate=null;
    public String mendDate=null;
    public String mInfoInt=null;
    public String mtime=null;
    public String mlocation=null;
    public String mlocationName=null;
    public int yaer=0;
    public String disatnceString=null;
    public int distanceNow=0;
    public boolean isShow=false;
    public String MarkerType="CulturalTour";
    public int cluster_page=0;
    //////////////////////////////////////////////////////////////////////////////////////////////
    public CulturByLocInfo(){
        // Gives getLocation an empty Location to fill, so objects built this way never reach a
        // null there.
        mLocation=new Location("GuruNaviWebService");
    }

    public CulturByLocInfo(Location location,String name){
        mLocation=location;
        mName=name;
    }


    public String getId(){
        return mId;
    }
    public String getName(){
        return mName;
    }
    public String getmCaseName(){
        return mCaseName;
    }
    public int getPoiId(){
        return mPoiId;
    }
    /**
     * Overwrites altitude, latitude and longitude on the held Location on each call and returns
     * it. Location.convert throws NullPointerException when a coordinate string is null and
     * IllegalArgumentException when it is malformed, so both strings must be set first.
     */
    public Location getLocation(){
        mLocation.setAltitude(0);//高度
        mLocation.setLatitude(Location.convert(mLatitude));//緯度
        mLocation.setLongitude(Location.convert(mLongitude));//經度
        return mLocation;
    }
    public String getRegion(){
        return mRegion;
    }
    public String getCategoryID(){
        return mCategoryID;
    }
    public String getTypeName(){
        return mType;
    }
    public String getClassName(){
        return mClass;
    }
    public String getAddressName(){
        return  mAddress;
    }
    public String toString(){
        // Handles a null mLocation, as the (Location, String) constructor may leave it.
        if(mLocation!=null)
            return  "Name:"+mName+",Location:"+mLocation.toString();
        else
            return "Name:"+mName+",Location:nodata";
    }

    /*
     * 以下爲實現 Parcelable 接口時需要實現的方法
     * */
    public void readFromParcel(Parcel parcel) {
        // Reads must keep exactly the order and types of writeToParcel; adding, dropping or
        // reordering a field on one side only shifts every later value into the wrong field.
        mId=parcel.readString();
        mName=parcel.readString();
        mCaseName=parcel.readString();
        mPoiId=parcel.readInt();
        mLatitude=parcel.readString();
        mLongitude=parcel.readString();
        mRegion=parcel.readString();
        mCategoryID=parcel.readString();
        mType=parcel.readString();
        mClass=parcel.readString();
        mAddress=parcel.readString();
        mCaseid=parcel.readString();
        PUTs=parcel.readString();
        PanoramaSite=parcel.readString();
        images=parcel.readString();
        monthAndDay=parcel.readString();
        mstartDate=parcel.readString();
        mendDate=parcel.readString();
        mInfoInt=parcel.readString();
        mtime=parcel.readString();
        mlocation=parcel.readString();
        mlocationName=parcel.readString();
        cluster_page=parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mName);
        parcel.writeString(mCaseName);
        // Written as an int between strings; the matching readInt in readFromParcel must sit at
        // the same position.
        parcel.writeInt(mPoiId);
        parcel.writeString(mLatitude);
        parcel.writeString(mLongitude);
        parcel.writeString(mRegion);
        parcel.writeString(mCategoryID);
        parcel.writeString(mType);
        parcel.writeString(mClass);
        parcel.writeString(mAddress);
        parcel.writeString(mCaseid);
        parcel.writeString(PUTs);
        parcel.writeString(PanoramaSite);
        parcel.writeString(images);
        parcel.writeString(monthAndDay);
        parcel.writeString(mstartDate);
        parcel.writeString(mendDate);
        parcel.writeString(mInfoInt);
        parcel.writeString(mtime);
        parcel.writeString(mlocation);
        parcel.writeString(mlocationName);
        parcel.writeInt(cluster_page);

    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    /*实体类必须要有一个public static final 的Parcelable.Creator 属性*/
    public static final Parcelable.Creator<CulturByLocInfo> CREATOR
            = new Parcelable.Creator<CulturByLocInfo>() {
        public CulturByLocInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which sets defaults first and then reads.
            return new CulturByLocInfo(in);
        }

        public CulturByLocInfo[] newArray(int size) {
            return new CulturByLocInfo[size];
        }
    };

    /**
     * Relies on field initializers for everything readFromParcel does not set, and on the
     * no-argument constructor for mLocation.
     */
    public CulturByLocInfo(Parcel in) {
        this();
        readFromParcel(in);
    }

}
