/*
 * Carries one subscription's settings as plain fields: its own id, name and server id, the
 * publication it follows with that publication's host, port, replication type and database mode,
 * and where the subscription database lives. It holds no logic. Each field has one getter and one
 * setter, and an unset field keeps Java's default: 0 for numbers, null for strings and subDBId.
 */
package com.drararix.replication.backend.metadata;

public class Subscription {

    /**
     * Subscription id
     */
    private long subId;

    /**
     * Subscription server ID.
     */
    private long subServerId;

    /**
     * Subscription name.
     */
    private String subName;

    /**
     * Publication name
     */
    private String pubName;

    /**
     * Publication id
     */
    private long pubId;

    /**
     * Publication server IP.
     */
    private String pubServerIP;

    /*
     *  Publication server port
     */
    private int pubServerPort;

    /**
     * Replication type of the publication.
     */
    private String pubRepType;

    /**
     * Publication database mode
     */
    private int pubDbMode;

    /**
     * Subscription database ID
     */
    private Long subDBId;

    /**
     * Subscription database mode.
     */
    private int subDbMode;

    /**
     * Subscription database host.
     */
    private String subDBHost;

    /**
     * Subscription database port.
     */
    private int subDBPort;

    /**
     * Subscription database name.
     */
    private String subDBName;

    /*
     * ///////////////////////////////////////////////
     *
     * Getters and Setters
     *
     * ///////////////////////////////////////////////
     */
    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    /**
     * Returns the primitive field boxed as a Long, so the result is never null and is 0 until set;
     * subDBId, by contrast, is a real Long that can be null.
     */
    public Long getSubServerID() {
        return subServerId;
    }

    public void setSubServerID(long subServerId) {
        this.subServerId = subServerId;
    }

    public long getPubId() {
        return pubId;
    }

    public void setPubId(long pubId) {
        this.pubId = pubId;
    }

    /**
     * The mode values are stored as given; no range is enforced here.
     */
    public int getPubDbMode() {
        return pubDbMode;
    }

    public void setPubDbMode(int mode) {
        this.pubDbMode = mode;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getPubName() {
        return pubName;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }

    public String getPubServerIP() {
        return pubServerIP;
    }

    public void setPubServerIP(String pubServerIP) {
        this.pubServerIP = pubServerIP;
    }

    /**
     * Any int is accepted, and 0 remains until a port is set.
     */
    public int getPubServerPort() {
        return pubServerPort;
    }

    public void setPubServerPort(int pubServerPort) {
        this.pubServerPort = pubServerPort;
    }

    public String getPubRepType() {
        return pubRepType;
    }

    public void setPubRepType(String pubRepType) {
        this.pubRepType = pubRepType;
    }

    public Long getSubDBId() {
        return subDBId;
    }

    /**
     * Accepts null, which getSubDBId then returns unchanged.
     */
    public void setSubDBId(Long subDBId) {
        this.subDBId = subDBId;
    }

    public int getSubDbMode() {
        return subDbMode;
    }

    public void setSubDbMode(int subDbMode) {
        this.subDbMode = subDbMode;
    }

    public String getSubDBHost() {
        return subDBHost;
    }

    public void setSubDBHost(String subDBHost) {
        this.subDBHost = subDBHost;
    }

    public int getSubDBPort() {
        return subDBPort;
    }

    public void setSubDBPort(int subDBPort) {
        this.subDBPort = subDBPort;
    }

    public String getSubDBName() {
        return subDBName;
    }

    public void setSubDBName(String subDBName) {
        this.subDBName = subDBName;
    }

}
