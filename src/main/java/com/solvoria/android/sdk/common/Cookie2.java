/*
 * Mutable holder for one cookie's attributes, with a getter and a setter for each and a one-line
 * toString for logging.
 */
package com.solvoria.android.sdk.common;

public class Cookie2 {
    private String domain;
    /**
     * The boxed Long and Boolean fields can be null, meaning not set, just like the String fields.
     */
    private Long maxAgeSeconds;
    private String name;
    private String path;
    private Boolean secured;
    private String value;

    public String getDomain() {
        return domain;
    }

    public Long getMaxAgeSeconds() {
        return maxAgeSeconds;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Has flag of Secure attribute in Cookie.
     */
    public Boolean getSecured() {
        return secured;
    }

    public String getValue() {
        return value;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMaxAgeSeconds(Long maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Flag of Secure attribute in Cookie.
     * @param secured flag of Secure attribute
     */
    public void setSecured(Boolean secured) {
        this.secured = secured;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Unset fields print as "null". For example, a cookie with only its name set to "sid" gives
     * "name=sid,value=null,domain=null,maxAgeSeconds=null,path=null,secured=null".
     */
    @Override
    public String toString() {
        return "name=" + name
                + ",value=" + value
                + ",domain=" + domain
                + ",maxAgeSeconds=" + maxAgeSeconds
                + ",path=" + path
                + ",secured=" + secured;
    }
}
