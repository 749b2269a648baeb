/*
 * Shows a fading splash image and, once the animation ends, closes itself and calls
 * startAuthenticationActivity. If CustomCordovaActivity is already running, it brings that
 * activity forward instead and skips the splash. Alongside the animation, a background task checks
 * three marker JSON files from an older client. For each marker found, it recursively deletes the
 * folder tied to that marker. If any marker existed, it shows a toast on the main thread.
 */
package com.rentaVel.customLauncher.ui.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.ui.BaseActivity;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;

import java.io.File;

import timber.log.Timber;

public class SplashScreenActivity extends BaseActivity<SplashScreenViewModel> {

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        SimplifierApplication app = ((SimplifierApplication) getApplication());
        // REORDER_TO_FRONT brings the existing CustomCordovaActivity instance forward instead of
        // stacking a new one. The return skips all splash setup, including the cleanup task.
        if(app.isActivityAlreadyRunning(CustomCordovaActivity.class)) {
            finish();
            Intent myIntent = new Intent(getApplicationContext(), CustomCordovaActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(myIntent);
            return;
        }
        setContentView(R.getLayout(this, "sim_activity_splash_screen"));
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.getAnimation(this, "sim_anim_splash"));

        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                startAuthenticationActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AppCompatImageView splashImageView = findViewById(R.getId(this, "splash_image"));
        splashImageView.startAnimation(myFadeInAnimation);

        //cleanup after client update
        new CleanOldBusinessAppFilesTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the shared factory with a provider scoped to this activity, so repeated calls during
     * the activity's life return the same view model.
     */
    @Override
    public SplashScreenViewModel getViewModel() {
        ViewModelProviderFactory factory = ViewModelProviderFactory.getInstance();
        return new ViewModelProvider(this, factory).get(SplashScreenViewModel.class);
    }

    /**
     * Overridden so every close uses the platform fade-in and fade-out transition, including the
     * early exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class CleanOldBusinessAppFilesTasks extends AsyncTask<Void, Void, Boolean> {

        /**
         * Returns false, and so no toast, when none of the markers exists. Otherwise it deletes
         * the folder for each marker present: the app data marker maps to the business app root,
         * the lib marker to the managed lib folder, and the module marker to the module folder.
         * Each failure is logged and the remaining folders are still tried.
         */
        @Override
        protected Boolean doInBackground(Void ...voids) {
            File oldAppDataJson = PathBuilder.getOldAppDataJsonFile(SplashScreenActivity.this);
            File oldLibDataJson = PathBuilder.getOldLibDataJsonFile(SplashScreenActivity.this);
            File oldModuleDataJson = PathBuilder.getOldModuleDataJsonFile(SplashScreenActivity.this);
            boolean filesNeedToBeDeleted = oldAppDataJson.exists() || oldLibDataJson.exists() || oldModuleDataJson.exists();
            if (!filesNeedToBeDeleted) {
                return false;
            }
            if (oldAppDataJson.exists()) {
                if (!deleteRecursive(PathBuilder.getBusinessAppRootFolder(SplashScreenActivity.this))) {
                    Timber.e("Could not delete old AppFolder");
                } else {
                    Timber.v("Deleted old AppFolder");
                }
            }
            if (oldLibDataJson.exists()) {
                if (!deleteRecursive(PathBuilder.getManagedLibFolderPath(SplashScreenActivity.this))) {
                    Timber.e("Could not delete old LibFolder");
                } else {
                    Timber.v("Deleted old LibFolder");
                }
            }
            if (oldModuleDataJson.exists()) {
                if (!deleteRecursive(PathBuilder.getModuleFolderPath(SplashScreenActivity.this))) {
                    Timber.e("Could not delete old ModuleFolder");
                } else {
                    Timber.v("Deleted old ModuleFolder");
                }
            }
            // True whenever any marker existed, whatever the deletions returned.
            return true;
        }

        /**
         * Uses the application context because the activity may already be finished by now. The
         * null check guards the boxed result.
         */
        @Override
        protected void onPostExecute(Boolean deletedFiles) {
            if (deletedFiles != null && deletedFiles) {
                Toast.makeText(getApplicationContext(), R.localize(SplashScreenActivity.this, "toast_deleted_old_client_files"), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Works depth-first, since File.delete fails on a non-empty directory. Child results are
         * ignored, but a child left behind keeps its parent non-empty, so the top-level delete
         * then fails. For example, one undeletable file inside the lib folder makes that call
         * return false.
         */
        private boolean deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            return fileOrDirectory.delete();
        }
    }
}
