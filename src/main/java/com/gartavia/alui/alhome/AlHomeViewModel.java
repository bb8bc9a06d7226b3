/*
 * Holds the state and backend calls of the home and login screens, and keeps its lasting state in
 * one shared-preferences file, so every instance sees what another one saved. A screen starts a
 * call (getOVPNFiles or checkVersionStatus through fetchFiles, checkPinExpiry, or logout) and then
 * observes the matching LiveData for the loader, a toast or the result. Each call reads the base
 * URL from the preferences when it starts. Failures that reach an error or onFailure callback go
 * through retryOrReport, which either repeats the call with the next attempt number or posts the
 * error's message. The file list is kept only after every file has been downloaded, and
 * getServerList builds the servers from that kept list.
 */
package com.gartavia.alui.alhome;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gartavia.alrepository.FileRepository;
import com.gartavia.alrepository.FileRepositoryImpl;
import com.gartavia.alwebservice.ApiClient;
import com.gartavia.alwebservice.response.OVPNFileResponse;
import com.gartavia.alwebservice.response.OVPNFilesResponse;
import com.gartavia.alwebservice.response.PinExpiryResponse;
import com.gartavia.uae.R;
import com.gartavia.uae.model.Server;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.Flowable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State and work of the home and login screens: the OVPN files and the server list, the PIN's
 * expiry, logout and the chosen servers, kept in the app's shared preferences.
 */
public class AlHomeViewModel extends ViewModel {

    /**
     * Entry names in the al_preferences file; every instance reads and writes the same entries.
     */
    private static final String PREFERENCES = "al_preferences";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_FILES = "ovpn_files";
    private static final String KEY_PIN = "pin";
    private static final String KEY_EXPIRY_DATE = "expiry_date";
    private static final String KEY_CONNECTED_SERVER = "connected_server";
    private static final String KEY_SELECTED_SERVER = "selected_server";
    /** A request that fails is made again, up to this many attempts in all. */
    private static final int MAX_ATTEMPTS = 3;

    private final FileRepository fileRepository = new FileRepositoryImpl();
    private final Gson gson = new Gson();
    private final MutableLiveData<Boolean> showDownloadingLoader = new MutableLiveData<>();
    private final MutableLiveData<String> toastMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showLoader = new MutableLiveData<>();
    private final MutableLiveData<Boolean> logoutSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> expiryDate = new MutableLiveData<>();
    private final MutableLiveData<Boolean> expired = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshData = new MutableLiveData<>();
    private final MutableLiveData<Server> selectedServer = new MutableLiveData<>();
    /**
     * Stays -1 until a caller sets it, a value that no adapter row has.
     */
    private int prevConnectedPosition = -1;

    public LiveData<Boolean> getShowDownloadingLoader() {
        return showDownloadingLoader;
    }

    public LiveData<String> getToastMessage() {
        return toastMessage;
    }

    public LiveData<Boolean> getShowLoader() {
        return showLoader;
    }

    public LiveData<Boolean> getLogoutSuccess() {
        return logoutSuccess;
    }

    public LiveData<String> getExpiryDate() {
        return expiryDate;
    }

    public LiveData<Boolean> isExpired() {
        return expired;
    }

    public LiveData<Boolean> getRefreshData() {
        return refreshData;
    }

    /**
     * Unlike the other getters, this one hands out the mutable holder, so callers set the
     * selection themselves.
     */
    public MutableLiveData<Server> getSelectedServer() {
        return selectedServer;
    }

    public int getPrevConnectedPosition() {
        return prevConnectedPosition;
    }

    public void setPrevConnectedPosition(int prevConnectedPosition) {
        this.prevConnectedPosition = prevConnectedPosition;
    }

    /** Lists the OVPN files, downloads each of them and keeps the list. */
    public void getOVPNFiles(Context context, int attempt) {
        fetchFiles(context, attempt, false);
    }

    /** Lists the OVPN files and downloads them only when the list's version is not the kept one. */
    public void checkVersionStatus(Context context, int attempt) {
        fetchFiles(context, attempt, true);
    }

    /**
     * Shared body of getOVPNFiles and checkVersionStatus. When onlyNewVersion is set and the kept
     * list's version equals the backend's, it ends with the kept list, downloads nothing and posts
     * no refreshData; Objects.equals makes two null versions match as well. Otherwise it downloads
     * every listed file, keeps the list and posts refreshData. For example, kept "1" and backend
     * "1" gives no downloads, while backend "2" downloads all files again, not just the new ones.
     */
    private void fetchFiles(Context context, int attempt, boolean onlyNewVersion) {
        // Read once, so the listing and every download of this attempt go to the same backend,
        // even if another URL is saved in the meantime.
        String baseUrl = getBaseUrl(context);
        showDownloadingLoader.postValue(true);
        fileRepository.getOVPNFiles(baseUrl).flatMap(response -> {
            // Read inside the flatMap, so the comparison uses whatever list is kept when the
            // listing arrives.
            OVPNFilesResponse kept = getKeptFiles(context);
            if (onlyNewVersion && kept != null && Objects.equals(kept.getVersion(), response.getVersion())) {
                return Single.just(kept);
            }
            // concatMapSingle runs the downloads one at a time in list order. The first failed
            // download fails the whole chain, so the list is not kept and the retry lists and
            // downloads everything again.
            return Flowable.fromIterable(response.getFiles())
                    .concatMapSingle(file -> fileRepository.downloadFile(baseUrl, file, context))
                    .toList()
                    .map(bodies -> {
                        // This runs only after toList has collected a result for every file, so a
                        // list is kept only when all of its downloads succeeded.
                        preferences(context).edit().putString(KEY_FILES, gson.toJson(response)).apply();
                        refreshData.postValue(true);
                        return response;
                    });
        }).subscribe(response -> showDownloadingLoader.postValue(false), error -> {
            // The loader is hidden before a retry because the retried fetch posts true again.
            showDownloadingLoader.postValue(false);
            // The same onlyNewVersion is passed on, so a retried version check remains a version
            // check.
            retryOrReport(attempt, error, () -> fetchFiles(context, attempt + 1, onlyNewVersion));
        });
    }

    /** A server for each kept file that is on disk. */
    public List<Server> getServerList(Context context) {
        List<Server> servers = new ArrayList<>();
        OVPNFilesResponse kept = getKeptFiles(context);
        if (kept != null) {
            for (OVPNFileResponse file : kept.getFiles()) {
                // This is the path that FileUtil.writeResponseBodyToDisk writes:
                // cacheDir/resources/<name>.ovpn.
                File ovpn = new File(new File(context.getCacheDir(), "resources"), file.getName() + ".ovpn");
                // A listed file that is missing on disk is left out, so the result can be shorter
                // than the kept list; each server starts as not connected.
                if (ovpn.isFile()) {
                    servers.add(new Server(file.getCountry(), ovpn.getPath(), file.getUserName(), file.getPassword(), false));
                }
            }
        }
        return servers;
    }

    /** Asks the backend whether the PIN, or the saved one when it is null, has expired. */
    public void checkPinExpiry(Context context, String pin, int attempt) {
        // A null pin means the saved PIN is checked again; a given pin is saved below only once
        // the backend says it has not expired.
        String checkedPin = pin != null ? pin : preferences(context).getString(KEY_PIN, null);
        showLoader.postValue(true);
        ApiClient.getApiService(getBaseUrl(context)).checkPinExpiry(checkedPin).enqueue(new Callback<PinExpiryResponse>() {
            @Override
            public void onResponse(Call<PinExpiryResponse> call, Response<PinExpiryResponse> response) {
                showLoader.postValue(false);
                PinExpiryResponse body = response.body();
                // With no parsed body, as Retrofit gives for a non-2xx status, the status message
                // is toasted and nothing is retried; only onFailure retries.
                if (body == null) {
                    toastMessage.postValue(response.message());
                } else if (body.getExpired()) {
                    // An expired PIN is forgotten together with its date, so a later check with a
                    // null pin finds no saved PIN.
                    preferences(context).edit().remove(KEY_PIN).remove(KEY_EXPIRY_DATE).apply();
                    expired.postValue(true);
                } else {
                    // The date is saved before expiryDate is posted, so a screen opened in
                    // response can already read it through getSavedExpiryDate.
                    preferences(context).edit().putString(KEY_PIN, checkedPin)
                            .putString(KEY_EXPIRY_DATE, body.getExpiryDate()).apply();
                    expiryDate.postValue(body.getExpiryDate());
                }
            }

            @Override
            public void onFailure(Call<PinExpiryResponse> call, Throwable t) {
                showLoader.postValue(false);
                // The retry passes the original pin argument, so a null one reads the saved PIN
                // again on the next attempt.
                retryOrReport(attempt, t, () -> checkPinExpiry(context, pin, attempt + 1));
            }
        });
    }

    /**
     * This is null until a PIN passes a check, and again after logout or an expired answer.
     */
    public String getSavedExpiryDate(Context context) {
        return preferences(context).getString(KEY_EXPIRY_DATE, null);
    }

    public void logout(Context context, int attempt) {
        showLoader.postValue(true);
        String pin = preferences(context).getString(KEY_PIN, null);
        ApiClient.getApiService(getBaseUrl(context)).logout(pin).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                showLoader.postValue(false);
                // Only a 2xx status logs out locally; any other status is toasted without a retry.
                if (response.isSuccessful()) {
                    // Only the PIN and its date are removed; the file list, base URL and server
                    // choices stay.
                    preferences(context).edit().remove(KEY_PIN).remove(KEY_EXPIRY_DATE).apply();
                    logoutSuccess.postValue(true);
                } else {
                    toastMessage.postValue(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showLoader.postValue(false);
                retryOrReport(attempt, t, () -> logout(context, attempt + 1));
            }
        });
    }

    public void saveConnectedServer(Server server, Context context) {
        preferences(context).edit().putString(KEY_CONNECTED_SERVER, gson.toJson(server)).apply();
    }

    public Server getConnectedServer(Context context) {
        // Gson returns null when nothing has been saved under this key.
        return gson.fromJson(preferences(context).getString(KEY_CONNECTED_SERVER, null), Server.class);
    }

    public void saveLastSelectedServerToSharedPref(Context context, Server server) {
        // This is stored under its own key, apart from the connected server, and
        // clearSelectedServer removes only this entry.
        preferences(context).edit().putString(KEY_SELECTED_SERVER, gson.toJson(server)).apply();
    }

    public Server getSavedServer(Context context) {
        return gson.fromJson(preferences(context).getString(KEY_SELECTED_SERVER, null), Server.class);
    }

    public void clearSelectedServer(Context context) {
        preferences(context).edit().remove(KEY_SELECTED_SERVER).apply();
    }

    /** The backend's base URL: the one chosen in UrlPickerDialog, else the first of R.array.base_urls. */
    public String getBaseUrl(Context context) {
        // The default is read on every call, so R.array.base_urls needs at least one entry even
        // when a URL is saved.
        return preferences(context).getString(KEY_BASE_URL, context.getResources().getStringArray(R.array.base_urls)[0]);
    }

    public void saveBaseUrl(Context context, String baseUrl) {
        // UrlPickerDialog saves the chosen URL here, and AppTest points the app at its mock server
        // the same way.
        preferences(context).edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    private OVPNFilesResponse getKeptFiles(Context context) {
        // This is null when no list has been kept yet.
        return gson.fromJson(preferences(context).getString(KEY_FILES, null), OVPNFilesResponse.class);
    }

    /**
     * Attempts are counted from the number the first call passes. With 1 and MAX_ATTEMPTS at 3,
     * failures on attempts 1 and 2 retry, and the failure on attempt 3 posts the error's message,
     * giving three requests in all.
     */
    private void retryOrReport(int attempt, Throwable error, Runnable retry) {
        if (attempt < MAX_ATTEMPTS) {
            retry.run();
        } else {
            toastMessage.postValue(error.getMessage());
        }
    }

    private static SharedPreferences preferences(Context context) {
        // The application context is used, so callers holding any kind of context reach the same
        // private file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
