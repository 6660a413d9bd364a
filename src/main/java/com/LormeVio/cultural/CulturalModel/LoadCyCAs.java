/*
 * Sets up TLS trust for a second server in the same way LoadCAs does, but from the cyserver.crt
 * asset and for a single SOAP path. The constructor fills tmf, and getSocket builds an
 * SSLSocketFactory from it. setHttpsTransportSE wires that factory into a ksoap2 transport through
 * the instance stored in UserDataSetting.mLoadCYCAs.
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

public class LoadCyCAs {

    /**
     * Null if the certificate could not be read or trusted, in which case getSocket returns null
     * after logging.
     */
    TrustManagerFactory tmf;
    public LoadCyCAs(Context context){
        try {
            CertificateFactory cf=CertificateFactory.getInstance("X.509");
            InputStream isCA=new BufferedInputStream(context.getAssets().open("cyserver.crt"));

            Certificate ca;
            try{
                ca=cf.generateCertificate(isCA);
                System.out.println("ca="+((X509Certificate) ca).getSubjectDN());
            }finally {
                isCA.close();
            }
            String keyStoreType=KeyStore.getDefaultType();
            KeyStore keyStore=KeyStore.getInstance(keyStoreType);
            keyStore.load(null,null);
            // The alias "ca" only needs to be unique within this keystore, which holds this single
            // entry.
            keyStore.setCertificateEntry("ca",ca);
            tmf=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
        }catch (Exception ex){
            // Failures are only logged; the object is still constructed.
            System.out.println("LoadCAs Exception "+ex.toString());
        }
    }
    public  SSLSocketFactory getSocket(){
        try{
            SSLContext sslContext=SSLContext.getInstance("TLS");
            sslContext.init(null,tmf.getTrustManagers(),null);
            HttpsURLConnection urlConnection= (HttpsURLConnection) new URL("https://www.maker-server.example/BochService/WebService1.asmx").openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            System.out.println("SSLSocketFactory "+urlConnection.getURL());
            return sslContext.getSocketFactory();
        }catch (Exception ex){
            System.out.println("exc "+ex.toString());
        }
        return null;
    }

    public HttpsTransportSE setHttpsTransportSE(){
        // 3000 ms, between the 1000 and 10000 used by LoadCAs.
        int timeout = 3000;
        HttpsTransportSE httpsTransportSE = new HttpsTransportSE("www.maker-server.example", 443, "/BochService/WebService1.asmx", timeout);
        // On IOException the transport is returned without the custom factory.
        try {
            ((HttpsServiceConnectionSE)httpsTransportSE.getServiceConnection()).setSSLSocketFactory(UserDataSetting.mLoadCYCAs.getSocket());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpsTransportSE;
    }
}
