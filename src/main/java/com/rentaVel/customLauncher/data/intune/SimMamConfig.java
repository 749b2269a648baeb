/*
 * Mutable holder for values read from Intune app config: the MAM user, the server URL and whether
 * that URL is enforced. Both string fields start empty, and their setters store null as an empty
 * string, so the getters never return null. The enforce flag defaults to false.
 */
package com.rentaVel.customLauncher.data.intune;

@SuppressWarnings("WeakerAccess")
public class SimMamConfig {
    private String currentMamUser = "";
    private String simServerUrl = "";
    private boolean simEnforceServerUrl = false;

    public String getCurrentMamUser() {
        return currentMamUser;
    }

    public void setCurrentMamUser(String currentMamUser) {
        if (currentMamUser == null) {
            this.currentMamUser = "";
            return;
        }
        this.currentMamUser = currentMamUser;
    }

    public String getSimServerUrl() {
        return simServerUrl;
    }

    public void setSimServerUrl(String simServerUrl) {
        if (simServerUrl == null){
            this.simServerUrl = "";
            return;
        }
        this.simServerUrl = simServerUrl;
    }

    public boolean isSimEnforceServerUrl() {
        return simEnforceServerUrl;
    }

    public void setSimEnforceServerUrl(boolean simEnforceServerUrl) {
        this.simEnforceServerUrl = simEnforceServerUrl;
    }
}
