/*
 * Describes one server by its ip, its port kept as a string, a name and an integer weight. The
 * fields are protected and have getters only, so they are set by subclasses or the four-argument
 * constructor. The empty constructor leaves the strings null and the weight zero.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

public class ServerInfo implements IMarkerGsonSerializable {

    protected String ip;

    protected String port;

    protected String name;

    protected int weight;

    public ServerInfo() {
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public ServerInfo(String ip, String port, String name, int weight) {
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.weight = weight;
    }
}
