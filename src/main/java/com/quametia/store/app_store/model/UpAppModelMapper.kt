/*
 * Declares how domain UpApp values become UpAppModel, one at a time or as a whole list.
 */
package com.quametia.store.app_store.model

import com.quametia.domain.app_store.UpApp

interface UpAppModelMapper {
    fun domainToModel(upApp: UpApp): UpAppModel
    fun domainToModel(upApps: List<UpApp>): List<UpAppModel>
}
