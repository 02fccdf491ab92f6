package core.schoox;

import org.json.JSONObject;

public class Certificate {

    private String url;
    private String certificationTime;
    private int id;
    private boolean expired;

    /**
     * Every field falls back to a default when its key is missing: empty strings for url and
     * certificationTime, 0 for id, and false for expired. A null json throws.
     */
    public static Certificate fromJson(JSONObject json){
        Certificate cert = new Certificate();
        cert.url = json.optString("url", "");
        cert.certificationTime = json.optString("certificationTime", "");
        cert.id = json.optInt("id",0);
        cert.expired = json.optBoolean("expired",false);
        return cert;
    }


    public String getCertificationTime() {
        return certificationTime;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getFileUrl() {
        return url;
    }

    /**
     * A certificate is listed under the time it was earned, which also names its file.
     */
    public String getTitle() {
        return certificationTime;
    }

    /**
     * Tells apart the files of certificates earned at the same time.
     */
    public String getFileSuffix() {
        return "_" + id;
    }

}
