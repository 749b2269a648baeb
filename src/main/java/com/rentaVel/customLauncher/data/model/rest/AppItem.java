/*
 * Models one app as it arrives in JSON, as it is rebuilt from a stored BusinessAppDB, and as it
 * moves through install, update and delete. Fields with @SerializedName carry the server data,
 * while the others hold dependencies, local files, error details and progress, changed through
 * setters. installStatus drives isProcessing, and equality looks only at the server-side identity
 * fields.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AppItem implements Cloneable
{
    /**
     * Each operation has pending, progress, done, canceled and error states, with NONE meaning no
     * operation.
     */
    public enum InstallStatus
    {
        NONE,
        INSTALL_PENDING,
        INSTALL_PROGRESS,
        INSTALL_DONE,
        INSTALL_CANCELED,
        INSTALL_ERROR,
        UPDATE_PENDING,
        UPDATE_PROGRESS,
        UPDATE_DONE,
        UPDATE_CANCELED,
        UPDATE_ERROR,
        DELETE_PENDING,
        DELETE_PROGRESS,
        DELETE_DONE,
        DELETE_CANCELED,
        DELETE_ERROR
    }

    @SerializedName("appIcon")
    private String appIcon;

    /**
     * name, checksum and description start empty rather than null; equals calls equals on all
     * three and toString calls description.isEmpty, so they must be non-null when those run.
     */
    @SerializedName("name")
    private String name = "";

    @SerializedName("checksum")
    private String checksum = "";

    @SerializedName("description")
    private String description = "";

    @SerializedName("modules")
    private List<Module> modules = new ArrayList<>();

    @SerializedName("secure")
    private boolean secure = false;

    /**
     * setDependencies fills libraries, systemLib and modules together from an AllDependencies.
     */
    private List<Library> libraries = new ArrayList<>();
    private Library systemLib;
    /**
     * Only localIcon and localPath are set by the BusinessAppDB constructor; the zip and temp
     * paths start null.
     */
    private File localIcon;
    private File zipFile = null;
    private File extractedTempPath = null;
    private File localPath = null;
    private String errorMsg;
    private Exception exception;
    private int progress = 0;
    private boolean cancelable = true;
    private boolean updateAvailable = false;
    private InstallStatus installStatus = InstallStatus.NONE;
    /**
     * Starts as 0.0 formatted with one decimal in the default locale plus a percent sign, e.g.
     * "0.0 %" or "0,0 %" where a comma is the decimal mark; setProgress does not update it.
     */
    private String progressMessage = String.format(Locale.getDefault(), "%.1f %%", 0.0);

    public AppItem()
    {
    }

    public AppItem(String name)
    {
        this.name = name;
    }

    /**
     * Restores only the stored scalar fields and paths; modules, libraries and systemLib keep
     * their empty or null defaults. getPath must not return null, because new File(null) throws.
     */
    public AppItem(BusinessAppDB businessApp)
    {
        this.localIcon = businessApp.getAppIconPath() != null ? new File(businessApp.getAppIconPath()) : null;
        this.name = businessApp.getName();
        this.checksum = businessApp.getChecksum();
        this.description = businessApp.getDescription();
        this.localPath = new File(businessApp.getPath());
        this.secure = businessApp.isSecure();
    }

    /**
     * Reports an empty icon string as null so callers need only a null check; Gson writes the
     * field directly and bypasses setAppIcon, so the field itself may still be empty.
     */
    public String getAppIcon()
    {
        return (appIcon != null && appIcon.isEmpty()) ? null : appIcon;
    }

    public void setAppIcon(String appIcon)
    {
        if (appIcon != null && appIcon.isEmpty())
        {
            this.appIcon = null;
        } else
        {
            this.appIcon = appIcon;
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<Module> getModules()
    {
        return modules;
    }

    public void setModules(List<Module> modules)
    {
        this.modules = modules;
    }

    public List<Library> getLibraries()
    {
        return libraries;
    }

    public void setLibraries(List<Library> libraries)
    {
        this.libraries = libraries;
    }

    public Library getSystemLib()
    {
        return this.systemLib;
    }

    public void setSystemLib(Library systemLib)
    {
        this.systemLib = systemLib;
    }

    public File getLocalIcon()
    {
        return localIcon;
    }

    public void setLocalIcon(File localIcon)
    {
        this.localIcon = localIcon;
    }

    public File getZipFile()
    {
        return zipFile;
    }

    public void setZipFile(File appZipFile)
    {
        this.zipFile = appZipFile;
    }

    public File getExtractedTempPath()
    {
        return extractedTempPath;
    }

    public void setExtractedTempPath(File extractedTempPath)
    {
        this.extractedTempPath = extractedTempPath;
    }

    public File getLocalPath()
    {
        return localPath;
    }

    public void setLocalPath(File localPath)
    {
        this.localPath = localPath;
    }

    public boolean isSecure()
    {
        return secure;
    }

    public void setSecure(boolean secure)
    {
        this.secure = secure;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    public Exception getException()
    {
        return exception;
    }

    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    public boolean isUpdateAvailable()
    {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable)
    {
        this.updateAvailable = updateAvailable;
    }

    public InstallStatus getInstallStatus()
    {
        return installStatus;
    }

    public void setInstallStatus(InstallStatus installStatus)
    {
        this.installStatus = installStatus;
    }

    public String getProgressMessage()
    {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage)
    {
        this.progressMessage = progressMessage;
    }

    /**
     * True for every PENDING, PROGRESS and CANCELED state and false for NONE, DONE and ERROR; for
     * example UPDATE_CANCELED gives true and UPDATE_ERROR gives false.
     */
    public boolean isProcessing()
    {
        return !installStatus.equals(InstallStatus.NONE) &&
                !installStatus.equals(InstallStatus.DELETE_DONE) &&
                !installStatus.equals(InstallStatus.UPDATE_DONE) &&
                !installStatus.equals(InstallStatus.INSTALL_DONE) &&
                !installStatus.equals(InstallStatus.DELETE_ERROR) &&
                !installStatus.equals(InstallStatus.UPDATE_ERROR) &&
                !installStatus.equals(InstallStatus.INSTALL_ERROR);
    }

    /**
     * Null lists become fresh empty lists, so getModules and getLibraries return non-null
     * afterwards; non-null lists are shared with the dependencies object, not copied. The system
     * library is copied even when null, which clears an earlier one.
     */
    public void setDependencies(AllDependencies dependencies)
    {
        this.setModules(dependencies.getRequiredModules() != null ? dependencies.getRequiredModules() : new ArrayList<Module>());
        this.setLibraries(dependencies.getRequiredLibs() != null ? dependencies.getRequiredLibs() : new ArrayList<Library>());
        this.setSystemLib(dependencies.getRequiredSystemLib());
    }

    @Override
    public String toString()
    {
        // Reports only whether an icon and a description exist, not their text, and prefixes the
        // identity hash so equal but distinct items print differently.
        return "AppItem@" + System.identityHashCode(this) + "{" +
                "appIcon='" + (this.appIcon != null) + '\'' +
                ", name='" + name + '\'' +
                ", checksum='" + checksum + '\'' +
                ", description='" + (!description.isEmpty()) + '\'' +
                ", modules=" + modules +
                ", secure=" + secure +
                ", libraries=" + libraries +
                ", systemLib=" + systemLib +
                ", localIcon=" + localIcon +
                ", zipFile=" + zipFile +
                ", extractedTempPath=" + extractedTempPath +
                ", localPath=" + localPath +
                ", errorMsg='" + errorMsg + '\'' +
                ", exception=" + exception +
                ", progress=" + progress +
                ", cancelable=" + cancelable +
                ", updateAvailable=" + updateAvailable +
                ", installStatus=" + installStatus +
                '}';
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // AppItem.
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }

        // Status, progress, files and dependencies are ignored: an item mid-install equals an idle
        // one with the same name, checksum, description and secure flag.
        AppItem guest = (AppItem) obj;
        return
                this.name.equals(guest.getName()) &&
                        this.checksum.equals(guest.getChecksum()) &&
                        this.description.equals(guest.getDescription()) &&
                        this.secure == guest.secure;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four values equals compares, so equal items hash alike.
        return Objects.hash(getName(), getChecksum(), getDescription(), isSecure());
    }

    @Override
    public Object clone()
    {
        // Shallow copy: the clone shares the modules and libraries lists with the original, so
        // changing one list shows in both. Any exception yields null rather than propagating.
        try
        {
            return super.clone();
        } catch (Exception e)
        {
            return null;
        }
    }
}
