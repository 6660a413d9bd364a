/*
 * Builds TLS trust from one certificate bundled in the app assets and hands out socket factories
 * and ksoap2 HTTPS transports for two SOAP service paths on one host. The constructor must succeed
 * first, because it fills tmf, which every getter uses. Each transport method reads its factory
 * from the LoadCAs instance stored in UserDataSetting.mLoadCAs, so that static has to be set
 * before any transport is built.
 */
package com.LormeVio.cultural.CulturalModel;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;

public class LoadCAs {

    /**
     * Stays null if the constructor fails; getSocket and getSocket2 then throw inside their try,
     * log it, and return null.
     */
    TrustManagerFactory tmf;
    public LoadCAs(Context context){
        try {
            CertificateFactory cf=CertificateFactory.getInstance("X.509");
            InputStream isCA=new BufferedInputStream(context.getAssets().open("culturaltour.cer"));

            Certificate ca;
            try{
                ca=cf.generateCertificate(isCA);
                System.out.println("ca="+((X509Certificate) ca).getSubjectDN());
            }finally {
                // Closed in finally so the asset stream is released even if parsing fails.
                isCA.close();
            }
            String keyStoreType=KeyStore.getDefaultType();
            KeyStore keyStore=KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore, so the bundled certificate becomes its
            // only trust anchor.
            keyStore.load(null,null);
            keyStore.setCertificateEntry("ca",ca);
            tmf=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
        }catch (Exception ex){
            System.out.println("LoadCAs Exception "+ex.toString());
        }
    }
    public  SSLSocketFactory getSocket(){
        try{
            SSLContext sslContext=SSLContext.getInstance("TLS");
            // Null key managers means no client certificate; a null random source means the
            // default one is used.
            sslContext.init(null,tmf.getTrustManagers(),null);
            HttpsURLConnection urlConnection= (HttpsURLConnection) new URL("https://nav.heritage-service.example/BochService/WebService1.asmx").openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            System.out.println("SSLSocketFactory "+urlConnection.getURL());
            return sslContext.getSocketFactory();
        }catch (Exception ex){
            System.out.println("exc "+ex.toString());
        }
        return null;
    }

    public HttpsTransportSE setHttpsTransportSE(){
        // Milliseconds; ksoap2 applies it to the connection.
        int timeout = 10000;
        HttpsTransportSE httpsTransportSE = new HttpsTransportSE("nav.heritage-service.example", 443, "/BochService/WebService1.asmx", timeout);
        // If getServiceConnection throws, the error is printed and the transport is still returned
        // with its default socket factory.
        try {
             ((HttpsServiceConnectionSE)httpsTransportSE.getServiceConnection()).setSSLSocketFactory(UserDataSetting.mLoadCAs.getSocket());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpsTransportSE;
    }
    /**
     * Same steps as getSocket, for the second service path.
     */
    public  SSLSocketFactory getSocket2(){
        try{
            SSLContext sslContext=SSLContext.getInstance("TLS");
            sslContext.init(null,tmf.getTrustManagers(),null);
            HttpsURLConnection urlConnection= (HttpsURLConnection) new URL("https://nav.heritage-service.example/AntiquitiesWebService/WebService/WebService1.asmx").openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            System.out.println("SSLSocketFactory "+urlConnection.getURL());
            return sslContext.getSocketFactory();
        }catch (Exception ex){
            System.out.println("exc "+ex.toString());
        }
        return null;
    }

    public HttpsTransportSE setHttpsTransportSE2(){
        // A tenth of the 10000 ms used by setHttpsTransportSE.
        int timeout = 1000;
        HttpsTransportSE httpsTransportSE = new HttpsTransportSE("nav.heritage-service.example", 443, "/AntiquitiesWebService/WebService/WebService1.asmx", timeout);
        try {
            ((HttpsServiceConnectionSE)httpsTransportSE.getServiceConnection()).setSSLSocketFactory(UserDataSetting.mLoadCAs.getSocket2());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpsTransportSE;
    }
}
