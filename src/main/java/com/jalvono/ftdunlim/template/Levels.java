package com.jalvono.ftdunlim.template;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.List;

/**
 * A level info file as Gson reads it: {"levels": [level, ...]}.
 */
public class Levels<L> implements IMarkerGsonSerializable {

    private List<L> levels;

    public List<L> getLevels() {
        return levels;
    }
}
