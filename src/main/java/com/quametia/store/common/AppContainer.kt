/*
 * Builds the app's object graph in one place: a Room database, shared-preference stores, five HTTP
 * clients, the repositories over them and two model mappers, all created once when the container
 * is constructed. Properties initialize top to bottom, so each may only use those declared above
 * it. One AuthSession, built from stored credentials, is handed to the app store, account,
 * subscription and payment clients. The provide methods wrap those shared repositories in new use
 * case objects on each call, while the two model mappers come back as the same instances every
 * time.
 */
package com.quametia.store.common

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.quametia.data.AppDatabase
import com.quametia.data.AppLifecycleObserver
import com.quametia.data.BasicHttpErrorHandler
import com.quametia.data.DefaultApkInstaller
import com.quametia.data.MockAppStoreData
import com.quametia.data.account.AccountRepositoryImpl
import com.quametia.data.account.AccountRetrofitApi
import com.quametia.data.account.FakeRemoteAccountSource
import com.quametia.data.account.local.SharedPrefAccountSource
import com.quametia.data.apk.ApkRepositoryImpl
import com.quametia.data.apk.DownloadManagerClient
import com.quametia.data.app_store.AppRepositoryImpl
import com.quametia.data.app_store.local.RoomAppSource
import com.quametia.data.app_store.local.mapper.AppEntityMapperImpl
import com.quametia.data.app_store.remote.AppRetrofitApi
import com.quametia.data.app_store.remote.MockAppApi
import com.quametia.data.auth.local.SharedPrefAuthStorage
import com.quametia.data.auth.remote.AuthServiceImpl
import com.quametia.data.auth.remote.RetrofitAuthApi
import com.quametia.data.payment.DefaultPaymentRepository
import com.quametia.data.payment.DefaultPaymentService
import com.quametia.data.providers.ProvidersRepositoryImpl
import com.quametia.data.providers.UPProviderImpl
import com.quametia.data.subscription.DefaultSubscriptionRepository
import com.quametia.data.subscription.DefaultSubscriptionService
import com.quametia.domain.auth.session.AuthSession
import com.quametia.domain.use_case.AppInstalledUseCase
import com.quametia.domain.use_case.AppRemovedUseCase
import com.quametia.domain.use_case.AppUpdatedUseCase
import com.quametia.domain.use_case.CheckAccountHasSubscriptionUseCase
import com.quametia.domain.use_case.CheckCouponCodeUseCase
import com.quametia.domain.use_case.CheckIsDownloadingUseCase
import com.quametia.domain.use_case.CheckSubscriptionStatusUseCase
import com.quametia.domain.use_case.CheckTokenAndSubscriptionUseCase
import com.quametia.domain.use_case.CreateNotificationChannelsUseCase
import com.quametia.domain.use_case.DownloadAppUseCase
import com.quametia.domain.use_case.DownloadFailedNotificationUseCase
import com.quametia.domain.use_case.FetchMessagingDataUseCase
import com.quametia.domain.use_case.GetAccountSubscriptionUseCase
import com.quametia.domain.use_case.GetAndSaveVpnDataUseCase
import com.quametia.domain.use_case.GetAppDetailsUseCase
import com.quametia.domain.use_case.GetInstalledAppUseCase
import com.quametia.domain.use_case.GetInstalledAppsUseCase
import com.quametia.domain.use_case.GetMyAccountUseCase
import com.quametia.domain.use_case.GetPaymentCheckoutUrlUseCase
import com.quametia.domain.use_case.GetRecommendedAppsUseCase
import com.quametia.domain.use_case.GetSubscriptionsUseCase
import com.quametia.domain.use_case.InstallApkUseCase
import com.quametia.domain.use_case.LogoutAccountUseCase
import com.quametia.domain.use_case.RegisterUseCase
import com.quametia.domain.use_case.RequestPasswordResetUseCase
import com.quametia.domain.use_case.ResetMatrixPasswordIfNeededUseCase
import com.quametia.domain.use_case.SaveMessagingDataUseCase
import com.quametia.domain.use_case.SearchAppsUseCase
import com.quametia.domain.use_case.SignInUseCase
import com.quametia.domain.use_case.SubscribeInstalledAppsUseCase
import com.quametia.domain.use_case.SyncAccountDataUseCase
import com.quametia.domain.use_case.SyncDeviceAppsWithServerUseCase
import com.quametia.domain.use_case.ValidateCreditCardUseCase
import com.quametia.store.app_details.model.AppDetailsModelMapper
import com.quametia.store.app_details.model.DetailsModelMapperImpl
import com.quametia.store.app_store.model.UpAppModelMapper
import com.quametia.store.app_store.model.UpAppModelMapperImpl
import com.quametia.store.common.notification.DefaultNotificationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A second container would build a second database handle, second HTTP clients and a second
 * AuthSession, so shared state depends on constructing it once, as UpStoreApp does through its
 * companion.
 */
class AppContainer(context: Context) {

    /**
     * Public, and the same instance registered below is also handed to the APK installer as its
     * lifecycleObserver.
     */
    val appLifecycleObserver = AppLifecycleObserver()

    /**
     * Dispatchers.Main posts the registration rather than running it inline, so the observer is
     * not yet added when the constructor returns and sees lifecycle events only after the main
     * thread runs the posted block.
     */
    init {
        // Lifecycle observers must be registered on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
        }
    }

    /**
     * File name of the Room database; changing it makes the app open a new, empty database and
     * leave the old file in place.
     */
    private val ROOM_DB = "unplugged_db"

    /**
     * The backend's base URL, read by all five API clients below. The system property
     * store.api.url points them at another server, such as a local stand-in.
     */
    private val apiBaseUrl = System.getProperty("store.api.url") ?: "https://api.store.example/api/"

    /**
     * The first two are returned unchanged by the mapper provide methods at the end; the entity
     * mapper is used only by the app repository.
     */
    private val upAppModelMapper = UpAppModelMapperImpl()
    private val upAppDetailsModelMapper = DetailsModelMapperImpl()
    private val appEntityMapper = AppEntityMapperImpl()

    /**
     * Built in the constructor, though Room opens the database file itself only on first access.
     */
    private val appDb = run {
        val builder = Room.databaseBuilder(
            context, AppDatabase::class.java, ROOM_DB
        )

        // When the schema version changes without a matching migration, Room drops and recreates
        // the tables, so locally cached app rows are lost instead of the database failing to open.
        builder.fallbackToDestructiveMigration()

        builder.build()
    }
    private val appLocalSource = RoomAppSource(appDb.appDao(), Dispatchers.IO)
    private val notificationRepository = DefaultNotificationRepository(context = context)
    /**
     * This client gets no AuthSession, and could not, because authSession is derived from the
     * authService that wraps this client.
     */
    private val authApi = RetrofitAuthApi(apiBaseUrl, dispatcher = Dispatchers.IO, httpErrorHandler = BasicHttpErrorHandler())
    private val authLocalSource = SharedPrefAuthStorage(context)
    private val authService = AuthServiceImpl(authApi, authLocalSource)
    /**
     * Seeded once with the username and token the auth service returns at construction, and also
     * shared by the sign-in, session-check and logout use cases. It must stay below authService,
     * since Kotlin runs property initializers in declaration order and reading authService before
     * its initializer ran would find null.
     */
    private val authSession = AuthSession(authService.getUsername(), authService.getToken())
    /**
     * Needs the lifecycle observer and notification repository, so both must be declared above it.
     */
    private val apkLocalSource = DefaultApkInstaller(
        context = context,
        dispatcher = Dispatchers.IO,
        lifecycleObserver = appLifecycleObserver,
        notificationRepository = notificationRepository
    )
    private val apkRemoteSource = DownloadManagerClient(context = context)
    /**
     * Combines the download-manager client that fetches APKs with the installer above; the
     * download, install, downloading-check and app-installed use cases all go through this one
     * repository.
     */
    private val apkRepository = ApkRepositoryImpl(context, apkRemoteSource, apkLocalSource)

    private val mockApiClient = MockAppStoreData()

    private val mockAppApi = MockAppApi(mockApiClient)

    /**
     * Same base URL as the auth, account, subscription and payment clients.
     */
    private val appStoreApi = AppRetrofitApi(
        baseUrl = apiBaseUrl,
        dispatcher = Dispatchers.IO,
        authSession = authSession,
        errorHandler = BasicHttpErrorHandler(),
    )

    /**
     * Joins the remote app store client, the Room source and the entity mapper.
     */
    private val appRepository = AppRepositoryImpl(appStoreApi, appLocalSource, appEntityMapper, context)

    private val upProvider = UPProviderImpl(context)

    /**
     * The VPN, messaging, account-sync and logout use cases all take this same repository.
     */
    private val providerRepository = ProvidersRepositoryImpl(upProvider)

    private val fakeAccountRemoteSource = FakeRemoteAccountSource()

    private val accountRemoteSource = AccountRetrofitApi(
        session = authSession,
        baseUrl = apiBaseUrl,
        dispatcher = Dispatchers.IO,
        errorHandler = BasicHttpErrorHandler()
    )

    private val accountLocalSource = SharedPrefAccountSource(context)

    /**
     * Pairs the HTTP account client with shared-preference storage; registration, account lookup,
     * subscription status, password reset and logout use cases share it.
     */
    private val accountRepository = AccountRepositoryImpl(
        accountRemoteSource,
        accountLocalSource
    )

    /**
     * Arguments are positional here, so their order must match the constructor: base URL,
     * dispatcher, error handler, session.
     */
    private val subscriptionSource = DefaultSubscriptionService(
        apiBaseUrl,
        Dispatchers.IO,
        BasicHttpErrorHandler(),
        authSession
    )

    private val subscriptionsRepository = DefaultSubscriptionRepository(subscriptionSource)

    private val paymentService = DefaultPaymentService(
        baseUrl = apiBaseUrl,
        dispatcher = Dispatchers.IO,
        httpErrorHandler = BasicHttpErrorHandler(),
        authSession = authSession
    )

    private val paymentRepository = DefaultPaymentRepository(paymentService)

    /**
     * Each provide method builds a fresh use case on every call, but all of them wrap the shared
     * repositories and session above, so separately obtained use cases still see the same
     * instances.
     */
    fun provideLoginUseCase(): SignInUseCase {
        return SignInUseCase(
            authService = authService,
            authSession = authSession
        )
    }

    fun provideRegisterUseCase(): RegisterUseCase {
        return RegisterUseCase(authService = authService, accountRepository = accountRepository)
    }

    fun provideGetRecommendAppUseCase(): GetRecommendedAppsUseCase {
        return GetRecommendedAppsUseCase(appsRepository = appRepository)
    }

    fun provideGetAppDetailsUseCase(): GetAppDetailsUseCase {
        return GetAppDetailsUseCase(appRepository = appRepository)
    }

    fun provideDownloadApkUseCase(): DownloadAppUseCase {
        return DownloadAppUseCase(apkRepository = apkRepository)
    }

    fun provideSaveVpnDataUseCase(): GetAndSaveVpnDataUseCase {
        return GetAndSaveVpnDataUseCase(accountRepository, providerRepository)
    }

    fun provideSyncAccountDataUseCase(): SyncAccountDataUseCase {
        return SyncAccountDataUseCase(accountRepository, providerRepository, authService)
    }

    fun provideSaveMessagingDataUseCase(): SaveMessagingDataUseCase {
        return SaveMessagingDataUseCase(providerRepository)
    }

    fun provideGetInstalledAppsUseCase(): GetInstalledAppsUseCase {
        return GetInstalledAppsUseCase(appRepository = appRepository)
    }
    fun provideCheckSessionExistUseCase(): CheckTokenAndSubscriptionUseCase {
        return CheckTokenAndSubscriptionUseCase(authService, authSession, subscriptionsRepository)
    }

    fun provideSubscribeInstalledAppsUseCase(): SubscribeInstalledAppsUseCase {
        return SubscribeInstalledAppsUseCase(appRepository)
    }

    fun provideAppInstalledUseCase(): AppInstalledUseCase {
        return AppInstalledUseCase(appRepository, apkRepository)
    }

    fun provideAppRemovedUseCase(): AppRemovedUseCase {
        return AppRemovedUseCase(appRepository)
    }
    fun provideAppUpdatedUseCase(): AppUpdatedUseCase {
        return AppUpdatedUseCase(appRepository)
    }

    fun provideGetInstalledAppUseCase(): GetInstalledAppUseCase {
        return GetInstalledAppUseCase(appRepository)
    }

    fun provideInstallApkUseCase(): InstallApkUseCase {
        return InstallApkUseCase(apkRepository)
    }

    fun provideCheckDownloadingUseCase(): CheckIsDownloadingUseCase {
        return CheckIsDownloadingUseCase(apkRepository)
    }

    fun provideGetMyAccountUseCase(): GetMyAccountUseCase {
        return GetMyAccountUseCase(accountRepository)
    }

    /**
     * Logout receives the auth service, the session and three repositories, the widest set of any
     * use case here.
     */
    fun provideLogOutAccountUseCase(): LogoutAccountUseCase {
        return LogoutAccountUseCase(
            authService,
            authSession,
            providerRepository,
            appRepository,
            accountRepository
        )
    }

    fun provideGetSubscriptionsUseCase(): GetSubscriptionsUseCase {
        return GetSubscriptionsUseCase(subscriptionsRepository)
    }

    fun provideCheckCouponCodeUseCase(): CheckCouponCodeUseCase {
        return CheckCouponCodeUseCase(paymentRepository)
    }

    fun provideGetPaymentCheckoutUrlUseCase(): GetPaymentCheckoutUrlUseCase {
        return GetPaymentCheckoutUrlUseCase(paymentRepository)
    }

    fun provideCheckSubscriptionUseCase(): CheckSubscriptionStatusUseCase {
        return CheckSubscriptionStatusUseCase(accountRepository)
    }

    fun provideValidateCreditCardUseCase(): ValidateCreditCardUseCase {
        return ValidateCreditCardUseCase(paymentRepository)
    }

    fun provideGetAccountSubscriptionUseCase(): GetAccountSubscriptionUseCase {
        return GetAccountSubscriptionUseCase(subscriptionsRepository)
    }

    fun provideCheckAccountHasSubscriptionUseCase(): CheckAccountHasSubscriptionUseCase {
        return CheckAccountHasSubscriptionUseCase(subscriptionsRepository)
    }

    fun provideFetchMessagingDataUseCase(): FetchMessagingDataUseCase {
        return FetchMessagingDataUseCase(providerRepository)
    }

    /**
     * The only use case here that takes both the app repository and the notification repository.
     */
    fun provideSyncDeviceAppsWithServerUseCase(): SyncDeviceAppsWithServerUseCase {
        return SyncDeviceAppsWithServerUseCase(appRepository, notificationRepository)
    }

    fun provideCreateNotificationChannelsUseCase(): CreateNotificationChannelsUseCase {
        return CreateNotificationChannelsUseCase(notificationRepository)
    }

    fun provideDownloadFailedNotificationUseCase(): DownloadFailedNotificationUseCase {
        return DownloadFailedNotificationUseCase(notificationRepository)
    }

    fun provideRequestResetPasswordUseCase(): RequestPasswordResetUseCase {
        return RequestPasswordResetUseCase(accountRepository)
    }

    fun provideResetMatrixPasswordIfNeededUseCase(): ResetMatrixPasswordIfNeededUseCase {
        return ResetMatrixPasswordIfNeededUseCase(accountRepository)
    }

    fun provideSearchAppsUseCase(): SearchAppsUseCase {
        return SearchAppsUseCase(appRepository)
    }

    /**
     * Unlike the use case methods, this returns the same mapper instance on every call.
     */
    fun provideUpAppModelMapper(): UpAppModelMapper {
        return upAppModelMapper
    }

    fun provideUpAppDetailsModelMapper(): AppDetailsModelMapper {
        return upAppDetailsModelMapper
    }
}
