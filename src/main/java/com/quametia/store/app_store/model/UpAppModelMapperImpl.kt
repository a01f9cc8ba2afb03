/*
 * Copies each UpApp field into an UpAppModel; the list overload sends every element through the
 * single-item method and keeps the input order.
 */
package com.quametia.store.app_store.model

import com.quametia.domain.app_store.UpApp

class UpAppModelMapperImpl : UpAppModelMapper {

    override fun domainToModel(upApp: UpApp): UpAppModel {
        // Arguments are positional, so their order must follow UpAppModel's constructor; appSize
        // lands in size.
        return UpAppModel(
            upApp.applicationId,
            upApp.applicationName,
            upApp.applicationType,
            upApp.description,
            upApp.privacyRating,
            upApp.iconUrl,
            upApp.rating,
            upApp.appSize,
            upApp.versionName,
            upApp.isInstalled,
            upApp.updateAvailable,
        )
    }

    override fun domainToModel(upApps: List<UpApp>): List<UpAppModel> =
        upApps.map { domainToModel(it) }

}
