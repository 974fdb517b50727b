/*
 * Creates and wires the SOAP service clients used by the app. create() returns a container holding
 * one instance of each client. A second container, built from settings, a store and that client
 * container, hands out repositories and services through the create*Call methods. Three of those
 * methods first point a client at a server URL from AppSettings through configureTransport. For
 * https URLs, configureTransport builds a TLS socket factory from a bundled key store, installs it
 * as the process-wide HttpsURLConnection default and switches the client to a
 * SecureEndpointTransport. Several methods also lazily create shared singletons in ContactStore,
 * SelectionManager and ContextHolder.
 */
package app.api;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.core.ContactStore;
import app.core.ContextHolder;
import app.core.SelectionManager;
import app.data.AppSettings;
import app.messaging.GroupRepository;
import app.messaging.ImsConnection;
import app.messaging.MessageService;
import app.messaging.UserSettingsStore;
import app.setup.DefaultKeyProvider;

import ssl.PinnedTrustManager;

import cache.CacheHolder;

import http.EndpointTransport;
import http.SecureEndpointTransport;

public final class ServiceContainer {
    // An instance from create() holds the service clients; an instance from the
    // constructor holds the store, client container, settings and context used to wire them.
    public Object sessionClientOrStore;
    public Object userClientOrContainer;
    public Object alertClientOrSettings;
    public Object conferenceParserOrSync;
    public Object imsClientOrContext;

    public ServiceContainer() {
    }

    /**
     * Wiring constructor: the store goes in sessionClientOrStore, the client container from
     * create() in userClientOrContainer, and settings in alertClientOrSettings.
     * conferenceParserOrSync stays null unless set later, and that null selects the first branch
     * of createRecipientCall.
     */
    public ServiceContainer(AppSettings settings, ServiceContainer proxy, ContactStore transport) {
        imsClientOrContext = new ContextHolder();
        alertClientOrSettings = settings;
        userClientOrContainer = proxy;
        sessionClientOrStore = transport;
    }

    public static ServiceContainer create() {
        ServiceContainer container = new ServiceContainer();

        container.sessionClientOrStore = new PublicSessionClient();
        container.userClientOrContainer = new UserServiceClient();
        container.alertClientOrSettings = new AlertingClient();
        container.conferenceParserOrSync = new ConferenceParser();
        container.imsClientOrContext = new ImsServiceClient();

        return container;
    }

    public static void configureTransport(ImsConnection connection, ServiceCall service) {
        String url = (String) connection.connection;
        service.transport = new EndpointTransport(url);

        if (url.startsWith("https")) {
            Uri parsed = Uri.parse(url);
            String host = parsed.getHost();
            String path = parsed.getPath();

            Context context = SWNApplication.c;
            SSLSocketFactory socketFactory = null;

            KeyStore keyStore;
            InputStream input = null;
            try {
                try {
                    // Any failure to open or load the key store is rethrown as AssertionError,
                    // which aborts the whole call.
                    keyStore = KeyStore.getInstance("BKS");
                    Resources resources = context.getResources();
                    input = resources.openRawResource(R.raw.crt);
                    keyStore.load(input, CacheHolder.getKeyStorePassword().toCharArray());
                } finally {
                    // The stream is closed whether or not loading succeeds, and an IOException
                    // from close reaches the same handler.
                    if (input != null) input.close();
                }
            } catch (Exception e) {
                // The bundled key store is expected to always load
                throw new AssertionError(e);
            }

            try {
                // The TLS context gets the PinnedTrustManager over the loaded key store as its
                // single trust manager, with no key managers.
                PinnedTrustManager pinnedTm = new PinnedTrustManager(keyStore);

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{pinnedTm}, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.toString();
            }

            EndpointTransport transport = null;
            if (socketFactory != null) {
                // Setting the default factory affects every HttpsURLConnection opened afterwards
                // in the process, not just this client.
                HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
                transport = new SecureEndpointTransport(host, path);
            }

            if (transport != null) {
                service.transport = transport;
            }
        }

        // This cast needs service.transport to be an EndpointTransport, which holds for both
        // branches above. Either way, the final transport gets the full URL as endpoint and is
        // marked initialized.
        EndpointTransport transport = (EndpointTransport) service.transport;
        transport.endpoint = url;
        transport.initialized = true;
    }

    /**
     * Must be called on a container built with the wiring constructor. It points the container's
     * UserServiceClient at the recipient URL and ensures the shared ContactStore exists, using the
     * stored store's context. It then returns a GroupRepository over both. When
     * conferenceParserOrSync is non-null, the repository also gets a DefaultKeyProvider as its
     * helper.
     */
    public GroupRepository createRecipientCall() {
        AppSettings settings = (AppSettings) ServiceContainer.this.alertClientOrSettings;
        boolean useHttp = settings.useHttp;

        String baseUrl = AppSettings.serverUrls.recipientUrl;
        ImsConnection callInfo = new ImsConnection(baseUrl, useHttp);

        ContactStore repository = (ContactStore) ServiceContainer.this.sessionClientOrStore;
        ServiceContainer clients = (ServiceContainer) ServiceContainer.this.userClientOrContainer;
        Object syncSettings = ServiceContainer.this.conferenceParserOrSync;

        if (syncSettings == null) {
            UserServiceClient service = (UserServiceClient) clients.userClientOrContainer;
            ServiceContainer.configureTransport(callInfo, service);

            ContactStore contacts = (ContactStore) repository;
            Context context = contacts.context;
            ContactStore instance = ContactStore.sharedInstance;

            // The shared ContactStore is created only when none exists, and an existing instance
            // keeps its own context.
            if (instance == null) {
                instance = new ContactStore();
                instance.context = context;
                ContactStore.sharedInstance = instance;
            }

            return new GroupRepository(service, instance);
        } else {
            UserServiceClient service = (UserServiceClient) clients.userClientOrContainer;
            ServiceContainer.configureTransport(callInfo, service);

            ContactStore contacts = (ContactStore) repository;
            Context context = contacts.context;
            ContactStore instance = ContactStore.sharedInstance;

            if (instance == null) {
                instance = new ContactStore();
                instance.context = context;
                ContactStore.sharedInstance = instance;
            }

            DefaultKeyProvider fallback = new DefaultKeyProvider();
            GroupRepository result = new GroupRepository(service, instance);
            result.helper = fallback;

            return result;
        }
    }

    /**
     * Points the IMS client at the incident URL. It returns a new ImsConnection whose connection
     * field holds that configured client rather than a URL string, so it cannot be passed back
     * into configureTransport.
     */
    public ImsConnection createImsCall() {
        AppSettings settings = (AppSettings) ServiceContainer.this.alertClientOrSettings;
        boolean useHttp = settings.useHttp;

        String endpoint = AppSettings.serverUrls.incidentUrl;
        ImsConnection callInfo = new ImsConnection(endpoint, useHttp);

        ImsServiceClient service = (ImsServiceClient)
                ((ServiceContainer) ServiceContainer.this.userClientOrContainer).imsClientOrContext;
        ServiceContainer.configureTransport(callInfo, service);

        ImsConnection container = new ImsConnection();
        container.connection = service;

        return container;
    }

    /**
     * Configures the AlertingClient at the alerting URL and the UserServiceClient at the recipient
     * URL, both using the useHttp flag from settings. The returned MessageService holds both
     * clients and the shared SelectionManager, which is created on first use.
     */
    public MessageService createAlertCall() {
        AppSettings settings = (AppSettings) ServiceContainer.this.alertClientOrSettings;
        boolean useHttp = settings.useHttp;

        String endpoint = AppSettings.serverUrls.alertingUrl;
        ImsConnection alertConnection = new ImsConnection(endpoint, useHttp);

        Object messagingSession =
                ((ServiceContainer) ServiceContainer.this.userClientOrContainer).alertClientOrSettings;
        AlertingClient messagingClient = (AlertingClient) messagingSession;
        ServiceContainer.configureTransport(alertConnection, messagingClient);

        AppSettings settings2 = (AppSettings) ServiceContainer.this.alertClientOrSettings;
        boolean useHttp2 = settings2.useHttp;

        String endpoint2 = AppSettings.serverUrls.recipientUrl;
        ImsConnection userConnection = new ImsConnection(endpoint2, useHttp2);

        Object userSession =
                ((ServiceContainer) ServiceContainer.this.userClientOrContainer).userClientOrContainer;
        UserServiceClient userClient = (UserServiceClient) userSession;
        ServiceContainer.configureTransport(userConnection, userClient);

        SelectionManager groupManager = SelectionManager.instance;
        if (groupManager == null) {
            groupManager = new SelectionManager();
            SelectionManager.instance = groupManager;
        }

        MessageService manager = new MessageService();
        manager.messageClient = messagingClient;
        manager.contactClient = userClient;
        manager.groupRegistry = groupManager;

        return manager;
    }

    /**
     * Reuses ContextHolder.instance when it is set. Otherwise it creates the holder from the
     * context of ContactStore.getInstance() and stores it for later calls. Each call still returns
     * a new UserSettingsStore wrapping that holder.
     */
    public UserSettingsStore createSettingsCall() {
        ContextHolder holder = ContextHolder.instance;
        if (holder == null) {
            holder = new ContextHolder();

            ContactStore store = ContactStore.getInstance();
            Context context = store.context;

            holder.context = context;
            ContextHolder.instance = holder;
        }

        UserSettingsStore wrapper = new UserSettingsStore();
        wrapper.context = holder;

        return wrapper;
    }
}
