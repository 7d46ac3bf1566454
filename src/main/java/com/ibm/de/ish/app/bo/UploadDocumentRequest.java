/*
 * Holds an upload request as a bean that Gson writes to JSON, pairing seven String fields with a
 * list of UploadedDocInfoObject parts. Each part carries its own ids and byte data, so the whole
 * document travels in this one object.
 */
package com.ibm.de.ish.app.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class is for setting the values into a json object which is sent to the web serivice
 * for uploading the scanned photo
 */

public class UploadDocumentRequest
{

    public UploadDocumentRequest()
    {

    }

    @SerializedName("IKNR")
    private String iknr;

    @SerializedName("VSNR")
    private String vsnr;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("deviceToken")
    private String deviceToken;

    /**
     * The wire key is eMail with a capital M, unlike the Java field email.
     */
    @SerializedName("eMail")
    private String email;

    @SerializedName("APNSToken")
    private String apnsToken;

    @SerializedName("correlationID")
    private String correlationID;

    /**
     * The list goes out under the key documentPart, the same key each UploadedDocInfoObject uses
     * for its byte lists, so the JSON nests documentPart inside documentPart.
     */
    @SerializedName("documentPart")
    private ArrayList<UploadedDocInfoObject> documents;

    public String getDeviceToken()
    {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public String getApnsToken()
    {
        return apnsToken;
    }

    public void setApnsToken(String apnsToken)
    {
        this.apnsToken = apnsToken;
    }

    public String getIknr()
    {
        return iknr;
    }

    public void setIknr(String iknr)
    {
        this.iknr = iknr;
    }

    public String getVsnr()
    {
        return vsnr;
    }

    public void setVsnr(String vsnr)
    {
        this.vsnr = vsnr;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getCorrelationID()
    {
        return correlationID;
    }

    public void setCorrelationID(String correlationID)
    {
        this.correlationID = correlationID;
    }

    public ArrayList<UploadedDocInfoObject> getDocuments()
    {
        return documents;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it reach the serialized
     * output.
     */
    public void setDocuments(ArrayList<UploadedDocInfoObject> documents)
    {
        this.documents = documents;
    }

}
