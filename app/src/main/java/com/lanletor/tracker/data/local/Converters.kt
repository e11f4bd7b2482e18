package com.lanletor.tracker.data.local

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanletor.tracker.domain.model.LatLng

/**
 * Type Converters for Room Database
 * 
 * Handles conversion between complex data types and database-compatible formats.
 * Uses Gson for JSON serialization/deserialization of complex objects.
 */
class Converters {
    
    /**
     * One Gson instance serves every converter below.
     */
    private val gson = Gson()
    
    /**
     * LatLng Converters
     */
    @TypeConverter
    fun fromLatLng(latLng: LatLng?): String? {
        // A null value stays null, so the column holds SQL NULL instead of the JSON text "null".
        return latLng?.let { gson.toJson(it) }
    }
    
    @TypeConverter
    fun toLatLng(latLngString: String?): LatLng? {
        // Malformed JSON in the column makes Gson throw instead of returning null.
        return latLngString?.let { gson.fromJson(it, LatLng::class.java) }
    }
    
    /**
     * String List Converters
     */
    @TypeConverter
    fun fromStringList(value: List<String>?): String? {
        return value?.let { gson.toJson(it) }
    }
    
    @TypeConverter
    fun toStringList(value: String?): List<String>? {
        return value?.let {
            // The TypeToken keeps the element type, which a plain List class would lose to
            // erasure.
            val listType = object : TypeToken<List<String>>() {}.type
            gson.fromJson<List<String>>(it, listType)
        }
    }
    
    /**
     * Long List Converters
     */
    @TypeConverter
    fun fromLongList(value: List<Long>?): String? {
        return value?.let { gson.toJson(it) }
    }
    
    @TypeConverter
    fun toLongList(value: String?): List<Long>? {
        return value?.let {
            // Without this TypeToken, Gson would read the numbers back as Double rather than Long.
            val listType = object : TypeToken<List<Long>>() {}.type
            gson.fromJson<List<Long>>(it, listType)
        }
    }
}
