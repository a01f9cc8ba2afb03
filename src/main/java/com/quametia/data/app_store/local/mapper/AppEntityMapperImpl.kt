/*
 * Converts domain apps to installed-app entities. The list overload passes each entity through the
 * single-entity conversion and keeps only non-null results.
 */
package com.quametia.data.app_store.local.mapper

import com.quametia.data.app_store.local.InstalledUpApp
import com.quametia.domain.app_store.UpApp

class AppEntityMapperImpl : AppEntityMapper {
    /**
     * Only the application id and icon URL are carried over into the entity.
     */
    override fun domainToEntity(domain: UpApp): InstalledUpApp {
        return InstalledUpApp(
            id = domain.applicationId,
            iconUrl = domain.iconUrl
        )
    }

    // Entities cannot be mapped back to domain apps; always yields null.
    override fun entityToDomain(entity: InstalledUpApp?): UpApp? {
        return entity?.let { null }
    }

    override fun entityToDomain(entities: List<InstalledUpApp>): List<UpApp> {
        val apps = mutableListOf<UpApp>()
        entities.forEach {
            // Because the single-entity conversion returns null for every input, each entity is
            // skipped, so the returned list is empty.
            val app = entityToDomain(it) ?: return@forEach
            apps.add(app)
        }
        return apps
    }

}
