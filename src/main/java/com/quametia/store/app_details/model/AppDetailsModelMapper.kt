/*
 * Declares conversions between domain AppDetails and AppDetailsModel: nullable single items,
 * lists, and model back to domain.
 */
package com.quametia.store.app_details.model

import com.quametia.domain.app_store.AppDetails

interface AppDetailsModelMapper {
    fun domainToModel(appDetails: AppDetails?): AppDetailsModel?
    fun domainToModel(appsDetails: List<AppDetails>): List<AppDetailsModel>
    fun modelToDomain(model: AppDetailsModel): AppDetails
}
