/*
 * Implements the mapper by copying fields by position between AppDetails and AppDetailsModel. The
 * list overload reuses the single-item conversion, and modelToDomain rebuilds AppDetails from the
 * model's fields.
 */
package com.quametia.store.app_details.model

import com.quametia.domain.app_store.AppDetails

class DetailsModelMapperImpl : AppDetailsModelMapper {
    /**
     * A null input returns null; otherwise each field is copied in constructor order, and
     * isDownloading keeps its default false.
     */
    override fun domainToModel(appDetails: AppDetails?): AppDetailsModel? =
        appDetails?.run {
            // Arguments are positional, so reordering same-typed parameters in either class, such
            // as the four Float ratings, would swap values without a compile error.
            AppDetailsModel(
                applicationId,
                createdDate,
                lastUpdate,
                applicationName,
                applicationType,
                description,
                versionName,
                versionCode,
                contentRating,
                privacyRating,
                appRating,
                rating,
                permissions,
                comments,
                devInform,
                appSize,
                fileAppUrl,
                iconUrl,
                isInstalled,
                updateAvailable
            )
        }

    /**
     * The output keeps the input order, and an empty list yields an empty list.
     */
    override fun domainToModel(appsDetails: List<AppDetails>): List<AppDetailsModel> =
        ArrayList<AppDetailsModel>().apply {
            appsDetails.forEach { appDetails ->
                domainToModel(appDetails)?.also {
                    add(it)
                }
            }
        }

    /**
     * isDownloading is not passed to AppDetails, so a model with isDownloading true comes back
     * false after modelToDomain followed by domainToModel.
     */
    override fun modelToDomain(model: AppDetailsModel): AppDetails = AppDetails(
        model.id,
        model.createdDate,
        model.lastUpdate,
        model.name,
        model.type,
        model.description,
        model.versionName,
        model.versionCode,
        model.contentRating,
        model.privacyRating,
        model.appRating,
        model.rating,
        model.permission,
        model.comments,
        model.devInform,
        model.appSize,
        model.fileAppUrl,
        model.iconUrl,
        model.isInstalled,
        model.updateAvailable
    )
}
