package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * A managed or system library an app depends on, as the server lists it, plus the local state of
 * its download: the zip, the temporary extraction folder and the final folder.
 */
public class Library {

    /**
     * The server's id of the library; downloads are requested and cached under it.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private String version;

    @SerializedName("checksum")
    private String checksum;

    /**
     * Where the library lies below the library root, the same for every app that needs it, so
     * one copy serves them all.
     */
    @SerializedName("relativePath")
    private String relativePath;

    private File zipFile;
    private File extractedTempPath;
    private File localPath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public File getZipFile() {
        return zipFile;
    }

    public void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }

    public File getExtractedTempPath() {
        return extractedTempPath;
    }

    public void setExtractedTempPath(File extractedTempPath) {
        this.extractedTempPath = extractedTempPath;
    }

    public File getLocalPath() {
        return localPath;
    }

    public void setLocalPath(File localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return "Library{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", checksum='" + checksum + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", localPath=" + localPath +
                '}';
    }
}
