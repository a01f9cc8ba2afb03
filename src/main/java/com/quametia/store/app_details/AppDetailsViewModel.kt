/*
 * Drives an app details screen for one appId by collecting use-case flows into two LiveData
 * streams: one for loading the details and one for the APK download. Each loading, data or error
 * result replaces the whole state object. The installed-app flow started in init only patches
 * details that are already loaded. Download completion arrives from outside through
 * onDownloadSuccess or onDownloadFailed, filtered by appId.
 */
package com.quametia.store.app_details

import android.app.DownloadManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.CheckIsDownloadingUseCase
import com.quametia.domain.use_case.DownloadAppUseCase
import com.quametia.domain.use_case.GetAppDetailsUseCase
import com.quametia.domain.use_case.GetInstalledAppUseCase
import com.quametia.store.app_details.model.AppDetailsModelMapper
import com.quametia.store.app_store.model.UpAppModelMapper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AppDetailsViewModel(
    val appId: String,
    private val getAppDetailsUseCase: GetAppDetailsUseCase,
    private val downloadAppUseCase: DownloadAppUseCase,
    private val getInstalledAppUseCase: GetInstalledAppUseCase,
    private val checkIsDownloadingUseCase: CheckIsDownloadingUseCase,
    private val appModelMapper: UpAppModelMapper,
    private val appDetailsModelMapper: AppDetailsModelMapper
) : ViewModel() {

    /**
     * Each details result replaces this wholesale, except the installed-app update in init, which
     * mutates the held model and reposts the same instance.
     */
    private val _appsDetailsState = MutableLiveData<AppsDetailsState>()
    val appsDetailsState: LiveData<AppsDetailsState> = _appsDetailsState

    /**
     * checkDownloadStatus and the two completion callbacks also write here, so any of them can
     * overwrite a state posted by downloadApp.
     */
    private val _downloadState = MutableLiveData<DownloadAppState>()
    val downloadState: LiveData<DownloadAppState> = _downloadState

    init {
        // Collects for the ViewModel's lifetime. A non-null installed app is ignored while no
        // details are held, so an emission that arrives before getAppDetails posts data is
        // dropped.
        getInstalledAppUseCase(appId).onEach { installedApp ->
            installedApp?.let {
                _appsDetailsState.value?.appDetails?.let {
                    it.isInstalled = true
                    it.isDownloading = false
                    // The model was mutated in place, so the same state object is reposted to push
                    // the change to observers.
                    _appsDetailsState.postValue(_appsDetailsState.value)
                }
            }
        }.launchIn(viewModelScope)
    }

    fun getAppDetails(forceRefresh: Boolean = false) {
        getAppDetailsUseCase(appId, forceRefresh).onEach { result ->
            when (result) {
                is Resource.Data -> {
                    val appDetailsModel = appDetailsModelMapper.domainToModel(result.data)
                    // Queried synchronously for each Data result; a failed download also posts an
                    // error to downloadState as a side effect.
                    val isDownloading = checkDownloadStatus()
                    // The mapper result is nullable; with null, the posted state carries neither
                    // details nor an error.
                    appDetailsModel?.isDownloading = isDownloading
                    _appsDetailsState.postValue(AppsDetailsState(appDetails = appDetailsModel))
                }

                is Resource.Error -> {
                    _appsDetailsState.postValue(
                        AppsDetailsState(
                            error = "Error happened while fetching app details."
                        )
                    )
                }

                is Resource.Loading -> {
                    _appsDetailsState.postValue(AppsDetailsState(isLoading = true))
                }
            }
        }.launchIn(viewModelScope)
    }


    fun downloadApp(appVersion: String, apkUrl: String, appName: String) {
        downloadAppUseCase(appId, appVersion, apkUrl, appName).onEach { result ->
            when (result) {
                is Resource.Data -> {
                    // isLoading stays true once the download id arrives; in this class only
                    // onDownloadSuccess or onDownloadFailed report the end of the download.
                    _downloadState.postValue(
                        DownloadAppState(
                            isLoading = true,
                            downloadId = result.data
                        )
                    )
                }

                is Resource.Error -> {
                    _downloadState.postValue(
                        DownloadAppState(
                            error = "Error happened at download process, try again."
                        )
                    )
                }

                is Resource.Loading -> {
                    _downloadState.postValue(
                        DownloadAppState(
                            isLoading = true
                        )
                    )

                }
            }
        }.launchIn(viewModelScope)
    }

    private fun checkDownloadStatus(): Boolean {
        // Maps the Int status to a flag. STATUS_RUNNING gives true. STATUS_FAILED posts an error
        // and falls through to false. -1 or any other status, such as STATUS_SUCCESSFUL, gives
        // false.
        when (checkIsDownloadingUseCase(appId)) {
            -1 -> {
                return false
            }

            DownloadManager.STATUS_RUNNING -> {
                return true
            }

            DownloadManager.STATUS_FAILED -> {
                _downloadState.postValue(
                    DownloadAppState(
                        error = "Error download app, please try again"
                    )
                )
            }
        }
        return false
    }

    fun onDownloadFailed(appId: String) {
        // The qualified this is needed because the parameter shadows the property; events for
        // other apps are ignored.
        if (this@AppDetailsViewModel.appId == appId) {
            _downloadState.postValue(
                DownloadAppState(
                    error = "Error download app, please try again"
                )
            )
        }
    }

    fun onDownloadSuccess(appId: String) {
        if (this@AppDetailsViewModel.appId == appId) {
            _downloadState.postValue(
                DownloadAppState(
                    isDownloaded = true
                )
            )
        }
    }
}
