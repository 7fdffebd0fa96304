/*
 * Holds a status file's name, path, modification time and saved and video flags, all set once in
 * the constructor with no setters. getPath and getFilePath return the same field. Gson rebuilds it
 * from JSON through these field names.
 */
package com.renrira.statussaverforwhatsapp.data.model;

/**
 * One status image or video file. Gson carries it between screens as JSON.
 */
public class MediaItem {

    private String fileName;
    private String filePath;
    private long lastModified;
    private boolean saved;
    private boolean video;

    public MediaItem(String fileName, String filePath, long lastModified, boolean saved, boolean video) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.lastModified = lastModified;
        this.saved = saved;
        this.video = video;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return filePath;
    }

    public long getLastModified() {
        return lastModified;
    }
}
