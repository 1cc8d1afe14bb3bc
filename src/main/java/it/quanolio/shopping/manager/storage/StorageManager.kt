package it.quanolio.shopping.manager.storage

import com.google.gson.Gson
import it.quanolio.shopping.util.SharedPrefs

interface IStorageManager {
    fun <T> getObject(key: String, clazz: Class<T>): T?

    /** An empty string when nothing is stored. */
    fun getString(key: String): String

    fun saveString(key: String, value: String)

    fun saveObject(key: String, value: Any)
}

/** Stores strings as they are and objects as JSON in the app's shared preferences. */
class StorageManager(private val gson: Gson) : IStorageManager {
    override fun <T> getObject(key: String, clazz: Class<T>): T? = SharedPrefs.getString(key)?.let { gson.fromJson(it, clazz) }

    override fun getString(key: String): String = SharedPrefs.getString(key) ?: ""

    override fun saveString(key: String, value: String) = SharedPrefs.put(key, value)

    override fun saveObject(key: String, value: Any) = SharedPrefs.put(key, gson.toJson(value))
}
