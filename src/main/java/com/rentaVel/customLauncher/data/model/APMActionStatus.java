/*
 * Records the outcome of one APMService action: which action ran, its status, and optionally an
 * exception and the names of business apps and modules that failed. The two short constructors
 * leave both failure lists null. The full constructor turns BusinessAppDB and ModuleDB lists into
 * plain name lists. Readers get null instead of an empty list whenever nothing failed, so they
 * must null-check rather than test for emptiness.
 */
package com.rentaVel.customLauncher.data.model;

import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.utils.appPackageManager.APMService;

import java.util.ArrayList;
import java.util.List;

public class APMActionStatus {
    private final STATUS status;
    private final APMService.Actions action;
    private List<String> failedBusinessApps;
    private List<String> failedModules;
    private Exception exception;

    public APMActionStatus(APMService.Actions action, STATUS status) {
        this.action = action;
        this.status = status;
    }

    public APMActionStatus(APMService.Actions action, STATUS status, Exception exception) {
        this.status = status;
        this.action = action;
        this.exception = exception;
    }

    /**
     * Null and empty input lists both end up as null fields. For example, two failed apps and an
     * empty module list give a two-name app list and null modules.
     */
    public APMActionStatus(APMService.Actions action,
                           STATUS status,
                           List<BusinessAppDB> failedBusinessApps,
                           List<ModuleDB> failedModules,
                           Exception exception) {
        this.action = action;
        this.status = status;
        {
            List<String> failedAppNames = new ArrayList<>();
            if (failedBusinessApps != null) {
                for (BusinessAppDB app : failedBusinessApps) {
                    failedAppNames.add(app.getName());
                }
            }
            this.failedBusinessApps = failedAppNames.isEmpty() ? null : failedAppNames;
        }
        // collect the failed module names; an empty result is stored as null
        {
            List<String> failedModuleNames = new ArrayList<>();
            if (failedModules != null) {
                for (ModuleDB module : failedModules) {
                    failedModuleNames.add(module.getName());
                }
            }
            this.failedModules = failedModuleNames.isEmpty() ? null : failedModuleNames;
        }
        this.exception = exception;
    }

    public APMService.Actions getAction() {
        return action;
    }

    public STATUS getStatus() {
        return status;
    }

    /**
     * Returns null rather than an empty list when no app failed, including for objects built with
     * the two shorter constructors.
     */
    public List<String> getFailedBusinessApps() {
        return failedBusinessApps;
    }

    public List<String> getFailedModules() {
        return failedModules;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "APMActionStatus{" +
                "status=" + status +
                ", action=" + action +
                ", failedBusinessApps=" + failedBusinessApps +
                ", failedModules=" + failedModules +
                ", exception=" + exception +
                '}';
    }

    public enum STATUS {SUCCESS, ERROR, PROCESSING}
}
