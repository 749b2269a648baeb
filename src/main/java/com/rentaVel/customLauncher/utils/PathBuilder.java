package com.rentaVel.customLauncher.utils;

import android.content.Context;
import android.net.Uri;

import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.data.model.db.SystemLibDB;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.data.model.rest.Library;
import com.rentaVel.customLauncher.data.model.rest.Module;
import com.rentaVel.customLauncher.ui.deepLink.DeepLinkActivity;
import com.rentaVel.customLauncher.utils.logging.LogFileProvider;

import java.io.File;

/**
 * Every file, folder and URL the app builds. Business apps, modules, managed and system libraries
 * lie in sibling folders of the files directory, so an app's page reaches its modules and
 * libraries through relative paths:
 * <pre>
 * files/apps/&lt;app&gt;/index.html
 * files/modules/&lt;module&gt;/
 * files/libs/&lt;library's relative path&gt;/
 * files/systemLibs/&lt;system library's relative path&gt;/
 * </pre>
 * Secure apps and modules lie under the same paths inside the virtual file system. A folder being
 * extracted is named "temp_..." beside its final place.
 */
public final class PathBuilder {

    private static final String BUSINESS_APP_FOLDER = "apps";
    private static final String MODULE_FOLDER = "modules";
    private static final String MANAGED_LIB_FOLDER = "libs";
    private static final String SYSTEM_LIB_FOLDER = "systemLibs";
    private static final String APP_ICON_FOLDER = "appIcons";
    private static final String APM_DOWNLOAD_FOLDER = "apmDownloads";
    private static final String VFS_FOLDER = "vfs";
    private static final String VFS_FILE = "simplifier.vfs";
    private static final String TIMBER_LOG_FOLDER = "logs";
    private static final String TIMBER_LOG_FILE = "simplifier_native.log";
    private static final String SIMPLIFIER_LOG_FILE = "MobileSimplifier.log";
    private static final String TEMP_PREFIX = "temp_";
    private static final String INDEX_HTML = "index.html";
    private static final String OPA5_INDEX_HTML = "test/integration/opaTests.qunit.html";
    private static final String ANDROID_ASSET = "file:///android_asset/www/";

    private PathBuilder() {
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /*
     * Business apps
     */

    public static File getBusinessAppRootFolder(Context context) {
        return new File(getFilesDir(context), BUSINESS_APP_FOLDER);
    }

    public static File getBusinessAppFolder(Context context, AppItem app) {
        return new File(getBusinessAppRootFolder(context), app.getName());
    }

    public static File getBusinessAppFolder(Context context, BusinessAppDB app) {
        return new File(getBusinessAppRootFolder(context), app.getName());
    }

    public static File getTempAppFolder(Context context, AppItem app) {
        return new File(getBusinessAppRootFolder(context), TEMP_PREFIX + app.getName());
    }

    /**
     * The app a requested file path belongs to, or "" when the path lies outside the app folders.
     */
    public static String getBusinessAppName(Context context, String path) {
        return getFirstSegmentBelow(getBusinessAppRootFolder(context), path);
    }

    public static File getAppIconFolder(Context context) {
        return new File(getFilesDir(context), APP_ICON_FOLDER);
    }

    public static File getAppIconFile(Context context, AppItem app) {
        return new File(getAppIconFolder(context), app.getName() + ".png");
    }

    public static File getAppIconFile(Context context, BusinessAppDB app) {
        return new File(getAppIconFolder(context), app.getName() + ".png");
    }

    /*
     * Modules
     */

    public static File getModuleFolderPath(Context context) {
        return new File(getFilesDir(context), MODULE_FOLDER);
    }

    public static File getModuleFolder(Context context, Module module) {
        return new File(getModuleFolderPath(context), module.getName());
    }

    public static File getModuleFolder(Context context, ModuleDB module) {
        return new File(getModuleFolderPath(context), module.getName());
    }

    public static File getTempModuleFolder(Context context, Module module) {
        return new File(getModuleFolderPath(context), TEMP_PREFIX + module.getName());
    }

    /**
     * The module a requested file path belongs to, or "" when the path lies outside the module
     * folders.
     */
    public static String getModuleName(Context context, String path) {
        return getFirstSegmentBelow(getModuleFolderPath(context), path);
    }

    /*
     * Libraries
     */

    public static File getManagedLibFolderPath(Context context) {
        return new File(getFilesDir(context), MANAGED_LIB_FOLDER);
    }

    public static File getManagedLibFolder(Context context, Library library) {
        return new File(getManagedLibFolderPath(context), library.getRelativePath());
    }

    public static File getManagedLibFolder(Context context, ManagedLibDB library) {
        return new File(getManagedLibFolderPath(context), library.getRelativePath());
    }

    public static File getTempManagedLibFolder(Context context, Library library) {
        return new File(getManagedLibFolderPath(context), TEMP_PREFIX + library.getId());
    }

    public static File getSystemLibFolderPath(Context context) {
        return new File(getFilesDir(context), SYSTEM_LIB_FOLDER);
    }

    public static File getSystemLibFolder(Context context, Library systemLib) {
        return new File(getSystemLibFolderPath(context), systemLib.getRelativePath());
    }

    public static File getSystemLibFolder(Context context, SystemLibDB systemLib) {
        return new File(getSystemLibFolderPath(context), systemLib.getRelativePath());
    }

    public static File getTempSystemLibFolder(Context context, Library systemLib) {
        return new File(getSystemLibFolderPath(context), TEMP_PREFIX + systemLib.getId());
    }

    /*
     * Downloads, virtual file system and logs
     */

    public static File getAPMDownloadDir(Context context) {
        return new File(context.getCacheDir(), APM_DOWNLOAD_FOLDER);
    }

    public static File getAPMDownloadFile(Context context, String fileName) {
        return new File(getAPMDownloadDir(context), fileName);
    }

    public static File getVfsRootDir(Context context) {
        return new File(getFilesDir(context), VFS_FOLDER);
    }

    public static File getVfsFilePath(Context context) {
        return new File(getVfsRootDir(context), VFS_FILE);
    }

    public static File getTimberLogDirectory(Context context) {
        return new File(getFilesDir(context), TIMBER_LOG_FOLDER);
    }

    public static String getTimberLogFileName() {
        return TIMBER_LOG_FILE;
    }

    /**
     * The combined log that LogFileProvider serves; it lies in the cache directory.
     */
    public static File getSimplifierLogFile(Context context) {
        return new File(context.getCacheDir(), SIMPLIFIER_LOG_FILE);
    }

    public static Uri getLogfileProviderPath(File logFile) {
        return new Uri.Builder().scheme("content").authority(LogFileProvider.AUTHORITY).appendPath(logFile.getName()).build();
    }

    /**
     * Marker files of an older client's app, library and module data.
     */
    public static File getOldAppDataJsonFile(Context context) {
        return new File(getFilesDir(context), "appData.json");
    }

    public static File getOldLibDataJsonFile(Context context) {
        return new File(getFilesDir(context), "libData.json");
    }

    public static File getOldModuleDataJsonFile(Context context) {
        return new File(getFilesDir(context), "moduleData.json");
    }

    /**
     * The build information that ships among the assets.
     */
    public static String getBuildJsonFilePath() {
        return "build.json";
    }

    /*
     * URLs
     */

    public static String getLocalLaunchIndexHtml(AppItem app) {
        return Uri.fromFile(new File(app.getLocalPath(), INDEX_HTML)).toString();
    }

    public static String getLocalOpa5LaunchIndexHtml(AppItem app) {
        return Uri.fromFile(new File(app.getLocalPath(), OPA5_INDEX_HTML)).toString();
    }

    /**
     * The app's page on the server, which an app opened by an appDirect link is given.
     */
    public static String getAppDirectLaunchIndexHTML(String server, String applicationName) {
        return Uri.parse(server).buildUpon().appendPath(DeepLinkActivity.ACTION_APPDIRECT).appendPath(applicationName)
                .appendPath(INDEX_HTML).build().toString();
    }

    /**
     * Where the business apps find cordova.js and its plugin list (assets/www).
     */
    public static String getAndroidAsset() {
        return ANDROID_ASSET;
    }

    /**
     * Cordova's test page file:///android_asset/www/index.html; none ships in this build.
     */
    public static String getCdvTestUrl() {
        return ANDROID_ASSET + INDEX_HTML;
    }

    /**
     * The identity provider's login page on the server. After the login the server sends the
     * browser to redirectUri, by default this app's simplifierclient://oauth or ://saml link.
     */
    public static Uri getAuthPath(String server, IdentityProvider provider, String redirectUri) {
        String redirect = redirectUri != null ? redirectUri
                : DeepLinkActivity.SCHEME + "://" + (provider.getMechanism() == IdentityProvider.MechanismType.SAML
                        ? DeepLinkActivity.ACTION_SAML : DeepLinkActivity.ACTION_OAUTH);
        return Uri.parse(server).buildUpon().appendEncodedPath(trimSlashes(provider.getRedirectEndpoint()))
                .appendQueryParameter("redirect", redirect).build();
    }

    private static String trimSlashes(String path) {
        return path.replaceAll("^/+", "");
    }

    private static String getFirstSegmentBelow(File root, String path) {
        String rootPath = root.getPath() + File.separator;
        if (path == null || !path.startsWith(rootPath)) {
            return "";
        }
        String rest = path.substring(rootPath.length());
        int end = rest.indexOf(File.separatorChar);
        return end < 0 ? rest : rest.substring(0, end);
    }
}
