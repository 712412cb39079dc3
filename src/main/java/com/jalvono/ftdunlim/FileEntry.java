/*
 * Plain mutable record pairing a file with a level id and format flags.
 */
package com.jalvono.ftdunlim;

import java.io.File;

public final class FileEntry {
    public File file;
    public int levelId;
    public boolean embedded;
    public int format;
    public boolean replay;
}
