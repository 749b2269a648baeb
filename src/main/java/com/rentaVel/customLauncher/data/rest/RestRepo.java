/*
 * Builds an OkHttp client and a Retrofit service from the server settings, then hands the
 * service's calls to the rest of the app, mostly unchanged. The full constructor adds, in order,
 * an optional auth-header interceptor, connection specs, error logging, a token header for the
 * session host, download-progress wrapping, optional client-certificate TLS and fixed timeouts,
 * and then builds the client once. With a non-null token it starts asynchronous fetches that fill
 * the server-config and server-version LiveData fields. getLibDependencyList reads that cached
 * version, fetching it synchronously if it is still unset, to choose between the combined
 * dependency endpoint and a per-app-and-module legacy merge.
 */
package com.rentaVel.customLauncher.data.rest;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.certs.CertRepo;
import com.rentaVel.customLauncher.data.model.CertInfo;
import com.rentaVel.customLauncher.data.model.rest.AllDependencies;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthBody;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.GenToken;
import com.rentaVel.customLauncher.data.model.rest.IdentityProviders;
import com.rentaVel.customLauncher.data.model.rest.LibraryDependencyResponse;
import com.rentaVel.customLauncher.data.model.rest.LogResult;
import com.rentaVel.customLauncher.data.model.rest.MobileClientLog;
import com.rentaVel.customLauncher.data.model.rest.Module;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.ServerConfigResult;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.data.model.rest.VersionResult;
import com.rentaVel.customLauncher.data.model.rest.WebViewLog;
import com.rentaVel.customLauncher.utils.Helper;

import io.github.g00fy2.versioncompare.Version;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class RestRepo implements RestRepoInterface {

    CertRepo certRepo;
    /**
     * Built once in each constructor and returned by getOkHttpClient; only the full constructor
     * also attaches it to the Retrofit service.
     */
    OkHttpClient okHttpClient;
    private final RestService restService;
    /**
     * Latest server config; updateServerConfig posts null here on any failed or bodyless response,
     * so observers always get a value.
     */
    private final MutableLiveData<ServerConfigResult.Result> serverConfig = new MutableLiveData<>();
    /**
     * Cached server version, filled by updateServerVersion or by getLibDependencyList; it stays
     * null until one of them succeeds.
     */
    private final MutableLiveData<Version> serverVersion = new MediatorLiveData<>();
    /**
     * Set by setDownloadProgressListener; while it is null, progress updates are dropped.
     */
    private ProgressListener proxyProgressListener = null;
    private boolean trustAllCertificates = false;
    /**
     * Fixed listener given to every ProgressResponseBody when the client is built. It reads the
     * proxy field into a local first, so a reset to null between the check and the call can't
     * dereference null, and later setDownloadProgressListener calls take effect without rebuilding
     * the client.
     */
    final ProgressListener progressListener = (bytesRead, contentLength, done) -> {
        ProgressListener oldListener = proxyProgressListener;
        if (oldListener != null) {
            oldListener.update(bytesRead, contentLength, done);
        }
    };

    /**
     * This constructor creates no session
     */
    public RestRepo() {
        // No client is attached to this builder, so the service gets Retrofit's own default client
        // rather than okHttpClient.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .baseUrl("https://server.example");


        // here we do not need the ProgressInterceptor, because we don't download anything
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();


        // Plain client with no interceptors, specs or timeouts; it is only returned by
        // getOkHttpClient.
        okHttpClient = okHttpClientBuilder.build();
        restService = RestServiceGenerator.createService(
                RestService.class,
                retrofit);
        certRepo = null;
    }

    /**
     * @param dataManager   SharedPrefsHelper
     * @param serverUrl     server base URL
     * @param token         update token (may set to null)
     * @param trustAllCerts A value of true allows connections to any SSL certificate regardless of correctness.
     * @param allowHttp     A value of true allows clear text connections regardless for HTTP.
     */
    public RestRepo(AppDataManager dataManager, String serverUrl, final String token, boolean trustAllCerts, boolean allowHttp, String serviceLogLevel, boolean addInterceptorForAuthorizationHeader, CertInfo certInfo) {


        // Same converter and LiveData call adapter as the no-argument constructor, but with the
        // caller's base URL. The client is attached only after all OkHttp options are set.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .baseUrl(serverUrl);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // Application interceptors run in the order they are added, so this auth-header
        // interceptor sees each request before the logging and token interceptors do.
        if (addInterceptorForAuthorizationHeader) {
            RequestInterceptor p = new RequestInterceptor(dataManager);
            okHttpClientBuilder.addInterceptor(p);
        }

        // TLS spec that allows every cipher suite and TLS version the socket supports; it is
        // always the last entry in the spec list.
        final ConnectionSpec.Builder modernTls = new ConnectionSpec.Builder(true);
        modernTls.allEnabledCipherSuites();
        modernTls.allEnabledTlsVersions();

        final List<ConnectionSpec> defaultConnectionSpecs = new ArrayList<>();

        // trustAllCertificates replaces the builder's socket factory and hostname verifier here,
        // and the compatible TLS spec is listed ahead of the modern one.
        if (trustAllCerts) {

            RestRepo.trustAllCertificates(okHttpClientBuilder);

            defaultConnectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);

        }

        // OkHttp refuses http URLs unless the cleartext spec is present, so without this flag
        // plain HTTP requests fail.
        if (allowHttp) {
            defaultConnectionSpecs.add(ConnectionSpec.CLEARTEXT);
        }

        // With both flags true the final order is compatible TLS, cleartext, modern TLS; with
        // neither flag set, only the modern spec remains.
        defaultConnectionSpecs.addAll(Collections.singletonList(modernTls.build()));

        Timber.v("Adding Connection Specs: %s", defaultConnectionSpecs.toString());

        okHttpClientBuilder.connectionSpecs(defaultConnectionSpecs);

        okHttpClientBuilder.eventListener(new PrintingEventListener());

        // create logger
        ErrorHttpLogInterceptor errorHttpLogInterceptor = new ErrorHttpLogInterceptor();
        errorHttpLogInterceptor.setLogLevel(serviceLogLevel);
        if (!okHttpClientBuilder.interceptors().contains(errorHttpLogInterceptor)) {
            okHttpClientBuilder.addInterceptor(errorHttpLogInterceptor);
        }


        // The token header is added only when the token is non-empty and the request host matches
        // the current user session's hostname, ignoring case. Requests to other hosts, or made
        // with no session, go out unchanged.
        if ((token != null) && (!token.isEmpty())) {
            Interceptor interceptor = chain -> {
                if (dataManager.getUserSession() != null) {
                    if (chain.request().url().host().equalsIgnoreCase(dataManager.getUserSession().getHostname())) {
                        Request newRequest  = chain.request().newBuilder()
                                .addHeader("SimplifierToken", token)
                                .build();
                        return chain.proceed(newRequest);
                    }
                }
                return chain.proceed(chain.request());
            };

            okHttpClientBuilder.addInterceptor(interceptor);
        }

        // As a network interceptor it sees each response that comes from the network and wraps its
        // body, so progressListener is fed as the caller reads the body.
        okHttpClientBuilder.addNetworkInterceptor(chain -> {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                    .build();
        });

        // This runs after trustAllCertificates, so its socket factory replaces the one set there
        // while that hostname verifier stays. The flag is copied into the field first because
        // addSSLSocketFactory reads the field to pick its trust manager. Without certInfo the
        // field stays false.
        if (certInfo != null) {
            trustAllCertificates = trustAllCerts;
            addSSLSocketFactory(certInfo, okHttpClientBuilder);
        }

        // Connect, read and write each time out after 30 seconds, and failed connections may be
        // retried.
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.retryOnConnectionFailure(true);

        okHttpClient = okHttpClientBuilder.build();
        retrofit.client(okHttpClient);
        restService = RestServiceGenerator.createService(
                RestService.class,
                retrofit);

        // The refresh runs for any non-null token, including an empty one. It must come after
        // restService is assigned, because both fetches go through the built service.
        if (token != null) {
            updateServerConfig();
            updateServerVersion();
        }

    }

    private static void logOkHttpMessage(String message) {

        if (message.length() < 100) {
            Timber.tag("OkHttp").v(message);
        } else {
            Timber.tag("OkHttp").v("%.100s... %s more", message, Helper.getHumanReadableByteCount(message.length() - 100, false));
        }


    }


    /**
     * Puts on the builder a trust manager whose checks accept any chain and a hostname verifier
     * that accepts any host. If creating the context throws, the error is logged and the builder
     * keeps its earlier settings.
     */
    public static void trustAllCertificates (OkHttpClient.Builder okBuilder) {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[]{};
                }
            }};

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            okBuilder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            HostnameVerifier myHostnameVerifier = (hostname, session) -> true;
            okBuilder.hostnameVerifier(myHostnameVerifier);


        } catch (Exception e) {
            Timber.e(e);
        }
    }


    public LiveData<ResultWrapper<TokenResponse>> genToken(GenToken authObject) {
        return restService.genToken(authObject);
    }

    /**
     * Returns an unexecuted Call; the caller chooses whether to execute or enqueue it.
     */
    public Call<TokenResponse> genTokenSync(GenToken authObject) {
        return restService.genTokenSync(authObject);
    }

    public LiveData<ResultWrapper<AuthResponse>> getAppList(AuthBody authBody) {
        return restService.getAppList(authBody);
    }

    public Call<LibraryDependencyResponse> getLibDependencyList(String appName)  {
        return restService.getLibDependencyList(appName);
    }

    /**
     * Returns the same LiveData every time. It stays empty until updateServerConfig posts, which
     * happens only when the full constructor got a non-null token.
     */
    public LiveData<ServerConfigResult.Result> getServerConfig() {
        return serverConfig;
    }

    private void updateServerConfig() {
        // Unsuccessful and bodyless responses, and transport failures, all post null.
        restService.getServerConfig().enqueue(new Callback<ServerConfigResult.ServerConfig>() {


            @Override
            public void onResponse(Call<ServerConfigResult.ServerConfig> call, retrofit2.Response<ServerConfigResult.ServerConfig> response) {
                if (response.isSuccessful() && response.body() != null) {
                    serverConfig.postValue(response.body().getResult());
                } else {
                    serverConfig.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<ServerConfigResult.ServerConfig> call, Throwable t) {
                serverConfig.postValue(null);
            }
        });
    }

    private void updateServerVersion() {
        // Only the presence of a body is checked, not the status code. A failure just logs, so
        // serverVersion keeps its previous value, which is null until a fetch succeeds.
        getServerVersion().enqueue(new Callback<VersionResult>() {
            @Override
            public void onResponse(Call<VersionResult> call, retrofit2.Response<VersionResult> response) {
                if (response.body() != null) {
                    VersionResult result = response.body();
                    Timber.v("Server version: %s", result);
                    serverVersion.postValue(new Version(result.getVersion()));
                }
            }

            @Override
            public void onFailure(Call<VersionResult> call, Throwable t) {
                Timber.e(t, "error fetching version");
            }
        });
    }

    /**
     * Reads the cached version without waiting. If the async fetch hasn't finished, execute()
     * blocks the calling thread to fetch it, so this method can't run on the main thread.
     */
    public AllDependencies getLibDependencyList(AppItem appItem) throws Exception {
        Version version = serverVersion.getValue();
        if (version == null) {

            Timber.d("server version unknown");
            retrofit2.Response<VersionResult> response = restService.getServerVersion().execute();
            if (response.isSuccessful() && response.body() != null) {
                VersionResult result = response.body();
                version = new Version(result.getVersion());
                // postValue works from any thread. The local version is used below because the
                // posted value may not be visible yet.
                serverVersion.postValue(version);
            } else {
                if (response.errorBody() == null) {
                    // The message has the form 'Code: N, Message: ...', using the HTTP reason or
                    // 'no message' when that is empty; e.g. a 404 with an empty reason gives
                    // 'Code: 404, Message: no message'.
                    throw new Exception(response.message().isEmpty() ? String.format("Code: %d, Message: no message", response.code()) : String.format("Code: %d, Message: %s", response.code(), response.message()));
                } else {
                    // string() reads and consumes the error body, so it can be read only once.
                    throw new Exception(String.format("Code: %d, Message: %s", response.code(), response.errorBody().string()));
                }
            }

        }

        Timber.d("getLibDependencyList for version: %s", version.getOriginalString());

        // 5.5 or later, e.g. 5.5.0 or 6.0, uses the single combined dependency call; 5.4.9 takes
        // the legacy merge instead.
        if (version.isAtLeast("5.5")) {
            retrofit2.Response<AllDependencies> response = restService.getAllDependencies(appItem.getName()).execute();

            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            } else {
                if (response.errorBody() == null) {
                    throw new Exception(response.message().isEmpty() ? String.format("Code: %d, Message: no message", response.code()) : String.format("Code: %d, Message: %s", response.code(), response.message()));
                } else {
                    throw new Exception(String.format("Code: %d, Message: %s", response.code(), response.errorBody().string()));
                }
            }
        } else {
            // server version < 5.5
            // unfortunately, we need to run requests for the single apps and merge all their dependencies

            return getLibDependencyListLegacy(appItem);
        }


    }

    /**
     * Sends one request for the app's own libraries, then one per module in order, so N modules
     * cost N+1 round trips. Each module object in appItem is updated in place with its libraries.
     * Any error body or null body throws, so no partial result is returned. getModules must return
     * an ArrayList, or the cast throws ClassCastException.
     */
    @Deprecated
    private AllDependencies getLibDependencyListLegacy(AppItem appItem) throws Exception {
        AllDependencies collectedDependencies = new AllDependencies();

        retrofit2.Response<LibraryDependencyResponse> response = restService.getLibDependencyList(appItem.getName()).execute();

        if (response.errorBody() != null)
            throw new Exception(response.errorBody().string());

        LibraryDependencyResponse result = response.body();

        if (result == null) {
            throw new Exception("Result of requesting dependencies of business application is null");
        }

        collectedDependencies.setRequiredLibs(result.getRequiredLibs());

        ArrayList<Module> requiredModules = (ArrayList<Module>) appItem.getModules();

        for (int i = 0; i < requiredModules.size(); i++) {
            Module requiredModule = requiredModules.get(i);
            response = restService.getLibDependencyList(requiredModule.getName()).execute();

            if (response.errorBody() != null)
                throw new Exception(response.errorBody().string());

            result = response.body();

            if (result == null) {
                throw new Exception("Result of requesting dependencies of module is null");
            }

            requiredModule.setLibraries(result.getRequiredLibs());
            requiredModules.set(i, requiredModule);

        }


        collectedDependencies.setRequiredModules(requiredModules);
        return collectedDependencies;
    }

    /**
     * Progress of streamed bodies is reported through setDownloadProgressListener only on the full
     * constructor's client, where the progress interceptor is installed.
     */
    public Call<ResponseBody> downloadApp(String appName) {
        return restService.downloadApp(appName);
    }

    public Call<ResponseBody> downloadModule(String moduleName) {
        return restService.downloadModule(moduleName);
    }

    public Call<ResponseBody> downloadLib(String libId) {
        return restService.downloadLib(libId);
    }

    public Call<ResponseBody> downloadSystemLib(String libId) {
        return restService.downloadSystemLib(libId);
    }

    public LiveData<ResultWrapper<IdentityProviders>> getIdentityProviders() {
        return restService.getIdentityProviders();
    }

    public Call<LogResult> sendWebViewLog(final WebViewLog logItem) {

        return restService.sendWebViewLog(logItem);
    }

    public LiveData<ResultWrapper<LogResult>> sendMobileLog(final MobileClientLog mobileClientLog) {

        return restService.sendMobileLog(mobileClientLog);
    }

    public Call<VersionResult> getServerVersion() {
        return restService.getServerVersion();
    }

    public Call<AllDependencies> getAllDependencies(String appName) {
        return restService.getAllDependencies(appName);
    }

    /**
     * Takes effect for updates after this call, since progressListener reads the field on each
     * update; pass null to stop forwarding.
     */
    public void setDownloadProgressListener(ProgressListener progressListener) {
        proxyProgressListener = progressListener;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Builds a TLS context whose key manager answers every alias query with certInfo's single
     * alias, chain and private key, whatever the key type or issuers. Its trust manager is the
     * platform default unless trustAllCertificates is set. Any exception is logged, and the
     * builder's socket factory is then left as it was.
     */
    private void addSSLSocketFactory(CertInfo certInfo, OkHttpClient.Builder httpClientBuilder) {

        String alias = certInfo.getAlias();

        try {

            X509Certificate[] certificates = certInfo.getCertificates();
            PrivateKey pk = certInfo.getPrivateKey();

            X509ExtendedKeyManager keyManager = new X509ExtendedKeyManager() {

                @Override
                public String[] getClientAliases(String keyType, Principal[] issuers) {
                    return new String[]{alias};
                }

                @Override
                public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                    return alias;
                }

                @Override
                public String[] getServerAliases(String keyType, Principal[] issuers) {
                    return new String[]{alias};
                }

                @Override
                public String chooseServerAlias(String keyType, Principal[] issuers,
                                                Socket socket) {
                    return alias;
                }


                @Override
                public X509Certificate[] getCertificateChain(String alias) {
                    return certificates;
                }

                @Override
                public PrivateKey getPrivateKey(String alias) {
                    return pk;
                }
            };

            // Initializing with a null KeyStore loads the platform's default trusted CAs; the
            // first X509TrustManager found is the one used.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            X509TrustManager[] trustManagers = new X509TrustManager[]{defaultTrustManager};
            if (trustAllCertificates) {
                trustManagers[0] = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }
                };
            }


            //SSLContext
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider use its default source.
            sc.init(new KeyManager[]{keyManager}, trustManagers, null);

            // OkHttp needs the trust manager that the context uses, so trustManagers[0] is passed
            // for both.
            httpClientBuilder.sslSocketFactory(sc.getSocketFactory(), trustManagers[0]);
        } catch (Exception e) {
            Timber.e(e, "Error adding certificate from keychain");
        }

    }

}
