/*
 * Holds a list of update server entries; a null list passed to the list constructor becomes an
 * empty list, so getUpdateServers never returns null and hands back the stored list itself.
 */
package com.jalvono.common.update.persistance;

import com.jalvono.common.IMarkerDoNotProguarded;
import com.jalvono.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateServers implements IMarkerDoNotProguarded {

    private List<ServerInfo> updateServers = new ArrayList<>();

    public UpdateServers() {
    }

    public List<ServerInfo> getUpdateServers() {
        return updateServers;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * The argument is stored first and replaced only when it is null, so a non-null list stays
     * shared with the caller.
     */
    public UpdateServers(List<ServerInfo> updateServers) {
        this.updateServers = updateServers;
        if (updateServers == null) {
            this.updateServers = new ArrayList<>();
        }
    }
}
