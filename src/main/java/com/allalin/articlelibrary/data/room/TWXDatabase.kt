/*
 * Declares the app's Room database: the nine entity classes it stores, its schema version, and the
 * converters Room uses for column types it cannot store directly. Room generates the concrete
 * subclass at build time, and each abstract accessor returns a DAO implementation that Room also
 * generates. TWXDatabaseHelper builds the single instance at a mode-dependent path and supplies
 * the migrations that bring older files up to this version.
 */
package com.allalin.articlelibrary.data.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.allalin.articlelibrary.data.room.converter.*
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao
import com.allalin.articlelibrary.data.room.models.*

@Database(
    entities = [TWXCollectionStyle::class, TWXCustomFont::class, TWXAnalytics::class, TWXAnalyticsData::class,
        TWXProject::class, TWXDuration::class, TWXCollection::class, TWXItemStyle::class,
        TWXContentItem::class
    ], version = 25, exportSchema = false
)
/**
 * Converters listed at database level apply to every entity and DAO here, so a field type handled
 * by one of them needs no per-entity annotation.
 */
@TypeConverters(DateTypeConverter::class, StringMapConverter::class, ColorStyleConverter::class, TocStyleConverter::class,
    ImageListLayerConverter::class, ListTextLayerConverter::class, ListLineLayerConverter::class)
/**
 * Raising the version without a matching migration makes Room drop and recreate the data in
 * release builds and fail in debug builds, because of how the helper configures the builder.
 */
abstract class TWXDatabase : RoomDatabase() {
    abstract fun browseDao(): TWXBrowseDao

    abstract fun detailDao(): TWXDetailDao

    abstract fun searchDao(): TWXSearchDao

    abstract fun itemStyleDao(): TWXNewItemStyleDao

    abstract fun collectionStyleDao(): TWXCollectionStyleDao

    abstract fun itemDao(): TWXContentItemDao

    abstract fun fontsDao(): TWXFontsDao

    abstract fun analyticsData(): TWXAnalyticsDataDao

    abstract fun projectsDao(): TWXProjectsDao

    abstract fun durationDao(): TWXDurationDao

    abstract fun collectionsDao(): TWXCollectionsDao

    abstract fun analytics(): TWXAnalyticsDao
}
