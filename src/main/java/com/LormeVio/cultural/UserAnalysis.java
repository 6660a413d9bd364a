/*
 * Sends app usage statistics to a SOAP web service. Each public set* method starts one AsyncTask,
 * and that task's doInBackground builds a request whose namespace, method name and endpoint URL
 * come from string resources, attaches named properties, posts it with ksoap2 and returns the
 * response text or null. The object lives in a static field that getInstance(Context) fills on its
 * first call. Outside memory, the only shared state is the "LoginTime" SharedPreferences counter:
 * setLoginLocation reads it and its task's onPostExecute increments it, so the location is
 * reported only while the counter is zero.
 */
package com.LormeVio.cultural;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UserAnalysis {
    private Context mContext;
    /**
     * Set only by getInstance(Context); the public constructors do not assign it.
     */
    public static UserAnalysis mUserAnalysis;
    /**
     * Creates the instance on the first call only. Later calls ignore their argument and return
     * the same object, so the Context kept is the one from the first call.
     */
    public static UserAnalysis getInstance(Context mContext){
        if(mUserAnalysis==null){
            mUserAnalysis=new UserAnalysis(mContext);
        }
        return mUserAnalysis;
    }
    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static UserAnalysis getInstance(){
        return mUserAnalysis;
    }
    public UserAnalysis(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * Leaves mContext null. Every task then returns "Error" at once without any network call, and
     * setLoginLocation, which reads preferences directly through mContext, cannot be used.
     */
    public UserAnalysis() {
    }

    /**
     * The numbers are turned into text with string concatenation, so lat 25.5 becomes "25.5". The
     * stored loginTime must be 0 for anything to be sent, and the task's onPostExecute raises it
     * to 1 after the first send. Calls made before that first task finishes still read 0, and each
     * of them sends again.
     */
    public void setLoginLocation(double lat,double lon,int Brand){
        SharedPreferences LoginTimePreference= mContext.getSharedPreferences("LoginTime", Context.MODE_PRIVATE);
        System.out.println("setLoginLocation0916"+LoginTimePreference.getInt("loginTime", 0));
        if(  LoginTimePreference.getInt("loginTime", 0)==0){
       new AsyncCallWS_setLoginLocation().execute(""+lat,""+lon,""+Brand);}}
    /**
     * The request carries no properties; the call alone is the report.
     */
    public void setAppUseTime(){
        new AsyncCallWS_setAppUseTime().execute();
    }
    /**
     * modelType is passed to the task as an Integer. The language report follows from it:
     * modelType 2 sends Chinese=0 and English=1, and any other value sends Chinese=1 and
     * English=0.
     */
    public void setAppUseMainModel(int modelType){
        new AsyncCallWS_setAppUseMainModel().execute(modelType);
        if(modelType==2){
            setAppLanguage(0,1);
        }else {
            setAppLanguage(1,0);
        }
    }
    /**
     * modelType becomes text here and is parsed back to an Integer inside the task. Because it
     * comes from an int, the parse always succeeds.
     */
    public void setAppRecord(int modelType,String caseId,String caseName,String assetsClassifyName){
        new AsyncCallWS_setAppRecord().execute(""+modelType,caseId,caseName,assetsClassifyName);
    }
    public void setAppFuncUse(int modelType,String caseId){
        new  AsyncCallWS_setAppFuncUse().execute(""+modelType,caseId);
    }
    /**
     * String concatenation turns a null caseId into the text "null" before it is sent. video, pano
     * and voice are sent as text.
     */
    public void setAppFuncUse3(int modelType,String caseId,int video,int pano,int voice){
        new  AsyncCallWS_setAppFuncUse3().execute(""+modelType,""+caseId,""+video,""+pano,""+voice);
    }
    /**
     * Both flags travel as text; the task parses Chinese back to an Integer but sends English
     * unchanged.
     */
    public void setAppLanguage(int Chinese,int English){
        new  AsyncCallWS_setAppLanguage().execute(""+Chinese,""+English);
    }
    // params: lat, lon, Brand
    private class AsyncCallWS_setLoginLocation extends AsyncTask<String, Void, String> {
        /**
         * Reads params[0], params[1] and params[2] as lat, lon and Brand. setLoginLocation always
         * passes exactly three values.
         */
        @Override
        protected String doInBackground(String... params) {
            if(mContext==null){return"Error";}
            String result = null;
            // The SOAP action is the namespace followed directly by the method name, so namespace
            // "N/" and method "M" give "N/M". The namespace must therefore end with whatever
            // separator the service expects.
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setLoginLocation);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo lat = new PropertyInfo();
            lat.setName("lat");
            lat.setValue(params[0]);
            Request.addProperty(lat);//新增請求參數
            PropertyInfo lon = new PropertyInfo();
            lon.setName("lon");
            lon.setValue(params[1]);
            Request.addProperty(lon);//新增請求參數
            PropertyInfo Brand = new PropertyInfo();
            Brand.setName("Brand");
            Brand.setValue(params[2]);
            Request.addProperty(Brand);//新增請求參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            // Makes ksoap2 serialize the envelope in the style .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            // Keeps request and response dumps on the transport object, which is useful when
            // debugging.
            httpTransportSE.debug=true;
            try {
                // Any exception from the call or from reading the response is printed and
                // swallowed. The task then returns null, so callers cannot tell a failed call from
                // an empty response.
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
    // Runs on the UI thread whatever doInBackground returned, including null, so the counter also
    // advances when the request failed.
    SharedPreferences LoginTimePreference= mContext.getSharedPreferences("LoginTime", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor=LoginTimePreference.edit();
    // Increments the stored value, for example from 0 to 1, which stops any later setLoginLocation
    // call from sending.
    editor.putInt("loginTime", LoginTimePreference.getInt("loginTime", 0)+1);
    editor.apply();

    // Saves the same edit again synchronously after apply has already scheduled it.
    editor.commit();
        }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }

    private class AsyncCallWS_setAppUseTime extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            if(mContext==null){return"Error";}
            String result = null;
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setAppUseTime);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            httpTransportSE.debug=true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) { }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }
    /**
     * Integer parameters let modelType go into the request as an Integer without any parsing.
     */
    private class AsyncCallWS_setAppUseMainModel extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            if(mContext==null){return"Error";}
            String result = null;
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setAppUseMainModel);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo modelType = new PropertyInfo();
            modelType.setName("modelType");
            modelType.setValue(params[0]);
            Request.addProperty(modelType);//新增請求參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            httpTransportSE.debug=true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) { }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }
    private class AsyncCallWS_setAppRecord extends  AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            if(mContext==null){return"Error";}
            String result = null;
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setAppRecord);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo modelType = new PropertyInfo();
            modelType.setName("modelType");
            // Parses the text back to an Integer so the service receives a numeric value. caseId,
            // caseName and assetsClassifyName are sent as they were given.
            modelType.setValue(Integer.valueOf(params[0]));
            Request.addProperty(modelType);//新增請求參數
            PropertyInfo caseId = new PropertyInfo();
            caseId.setName("caseId");
            caseId.setValue(params[1]);
            Request.addProperty(caseId);//新增請求參數
            PropertyInfo caseName = new PropertyInfo();
            caseName.setName("caseName");
            caseName.setValue(params[2]);
            Request.addProperty(caseName);//新增請求參數
            PropertyInfo assetsClassifyName = new PropertyInfo();
            assetsClassifyName.setName("assetsClassifyName");
            assetsClassifyName.setValue(params[3]);
            Request.addProperty(assetsClassifyName);//新增請求參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            httpTransportSE.debug=true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) { }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }
    private class AsyncCallWS_setAppFuncUse extends  AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            if(mContext==null){return"Error";}
            String result = null;
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setAppFuncUse);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo modelType = new PropertyInfo();
            modelType.setName("modelType");
            // Same text-to-Integer round trip as in setAppRecord; caseId is sent unchanged.
            modelType.setValue(Integer.valueOf(params[0]));
            Request.addProperty(modelType);//新增請求參數
            PropertyInfo caseId = new PropertyInfo();
            caseId.setName("caseId");
            caseId.setValue(params[1]);
            Request.addProperty(caseId);//新增請求參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            httpTransportSE.debug=true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) { }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }
    private class AsyncCallWS_setAppFuncUse3 extends  AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            if(mContext==null){return"Error";}
            String result = null;
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setAppFuncUse3);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo modelType = new PropertyInfo();
            modelType.setName("modelType");
            // modelType is sent as an Integer, while the other four values stay text, including
            // caseId, which may be "null".
            modelType.setValue(Integer.valueOf(params[0]));
            Request.addProperty(modelType);//新增請求參數
            PropertyInfo caseId = new PropertyInfo();
            caseId.setName("caseId");
            caseId.setValue(params[1]);
            Request.addProperty(caseId);//新增請求參數
            PropertyInfo video = new PropertyInfo();
            video.setName("video");
            video.setValue(params[2]);
            Request.addProperty(video);//新增請求參數
            PropertyInfo pano = new PropertyInfo();
            pano.setName("pano");
            pano.setValue(params[3]);
            Request.addProperty(pano);//新增請求參數
            PropertyInfo voice = new PropertyInfo();
            voice.setName("voice");
            voice.setValue(params[4]);
            Request.addProperty(voice);//新增請求參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            httpTransportSE.debug=true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) { }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }
    private class AsyncCallWS_setAppLanguage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            if(mContext==null){return"Error";}
            String result = null;
            String NAMESPACE = mContext.getString(R.string.WebNAMESPACE);
            String METHOD_NAME = mContext.getString(R.string.setAppLanguage);
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo Chinese = new PropertyInfo();
            Chinese.setName("Chinese");
            // Chinese is sent as an Integer but English as text, so the two values reach the
            // service with different value types.
            Chinese.setValue(Integer.valueOf(params[0]));
            Request.addProperty(Chinese);//新增請求參數
            PropertyInfo English = new PropertyInfo();
            English.setName("English");
            English.setValue(params[1]);
            Request.addProperty(English);//新增請求參數
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            String URL=mContext.getString(R.string.HttpsTransport);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransportSE=new HttpTransportSE(URL);
            httpTransportSE.debug=true;
            try {
                httpTransportSE.call(SOAP_ACTION, envelope);
                Object response= envelope.getResponse();
                System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~!"+response);
                if (response != null)
                    return response.toString();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) { }
        @Override
        protected void onPreExecute() { super.onPreExecute(); } // 執行前
    }
}
