/*
 * Lets consumers apply themes and observe the app-config-derived SimMamConfig.
 */
package com.rentaVel.customLauncher.data.intune;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

public interface IntuneRepoInterface {
    void applyTheme(int themeResId);

    @NonNull LiveData<SimMamConfig> getSimMamConfigLive();
}
