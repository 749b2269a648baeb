package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A module an app uses, with the libraries the module itself needs, plus the local state of its
 * download like {@link Library}.
 */
public class Module {

    @SerializedName("name")
    private String name;

    @SerializedName("checksum")
    private String checksum;

    @SerializedName("libraries")
    private List<Library> libraries = new ArrayList<>();

    /**
     * Whether the module lies in the virtual file system; taken over from an installed copy.
     */
    private boolean secure;

    private File zipFile;
    private File extractedTempPath;
    private File localPath;

    public String getName() {
        return name;
    }

    public String getChecksum() {
        return checksum;
    }

    public List<Library> getLibraries() {
        return libraries;
    }

    public void setLibraries(List<Library> libraries) {
        this.libraries = libraries;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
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
        return "Module{" +
                "name='" + name + '\'' +
                ", checksum='" + checksum + '\'' +
                ", libraries=" + libraries +
                ", secure=" + secure +
                ", localPath=" + localPath +
                '}';
    }
}
