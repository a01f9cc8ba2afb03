/*
 * Declares the conversions between domain apps and stored installed-app entities, for both single
 * items and whole lists.
 */
package com.quametia.data.app_store.local.mapper

import com.quametia.data.app_store.local.InstalledUpApp
import com.quametia.domain.app_store.UpApp

interface AppEntityMapper {
    fun domainToEntity(domain: UpApp): InstalledUpApp
    /**
     * A nullable entity can be passed, and null comes back when no domain app results.
     */
    fun entityToDomain(entity: InstalledUpApp?): UpApp?
    fun entityToDomain(entities: List<InstalledUpApp>): List<UpApp>
}
