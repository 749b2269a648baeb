/*
 * Holds the validation state and offline login for the credential screen, on top of
 * AuthenticationViewModel. The fragment sends each field edit to loginDataChanged, which posts
 * both the overall validity and the server-only validity to two LiveData fields that the fragment
 * observes. canOfflineLogin and loginOffline compare the input with the stored UserSession and, on
 * an exact match, mark that session as logged in without contacting the server.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationViewModel;

import java.util.List;

public class CredentialViewModel extends AuthenticationViewModel {
    @NonNull private final MutableLiveData<Boolean> validLoginData = new MutableLiveData<>();
    @NonNull private final MutableLiveData<Boolean> validServerAddress = new MutableLiveData<>();
    /**
     * Obtained once from the data manager at construction; the fragment copies each emitted list
     * into its dropdown adapter.
     */
    @NonNull private final LiveData<List<String>> serverAddressSuggestions;

    public CredentialViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
        serverAddressSuggestions = dataManager.getInstanceUrlList();
    }

    LiveData<List<String>> getServerAddressSuggestions() {
        return serverAddressSuggestions;
    }

    @NonNull
    LiveData<Boolean> isValidLoginData() {
        return validLoginData;
    }

    @NonNull
    LiveData<Boolean> isValidServerAddress() {
        return validServerAddress;
    }

    void loginDataChanged(@NonNull String username, @NonNull String password,
                          @NonNull String serverAddress) {

        // Server validity is computed once and used for both posts. Because postValue delivers
        // later on the main thread, observers do not see the new values before this call returns.
        boolean isServerValid = isServerValid(serverAddress);
        validLoginData.postValue(isUserNameValid(username) && isPasswordValid(password)
                && isServerValid);

        validServerAddress.postValue(isServerValid);
    }

    boolean canOfflineLogin(@NonNull String username, @NonNull String password,
                            @NonNull String serverName) {
        final UserSession session = getUserSession();

        // All three values must match exactly, and a stored null password never matches; with no
        // session the result is false.
        return (session != null) && session.getName().equals(username)
                && session.getPassword() != null && session.getPassword().equals(password)
                && session.getServerName().equals(serverName);
    }

    boolean loginOffline(@NonNull String username, @NonNull String password,
                         @NonNull String serverName) {
        // The check is repeated here, so this method also refuses a mismatch when it is called
        // without the dialog.
        if (!canOfflineLogin(username, password, serverName)) {
            return false;
        }

        UserSession userSession = getUserSession();
        if (userSession == null) {
            return false;
        }

        userSession.setLoginType(UserSession.LoginType.CREDENTIAL);

        // Marks the stored session as logged in with the persisted access token instead of a newly
        // issued one.
        getDataManager().setUserLoggedIn(getApplication(), userSession,
                getDataManager().getPersistedAccessToken(), -1);

        return true;
    }
}
