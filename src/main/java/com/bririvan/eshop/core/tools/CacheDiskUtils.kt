/*
 * Stores serializable objects and PNG bitmaps in a cacheUtils folder reached through the lazily
 * built singleton. Every operation maps a key to the same hashed file name, so a put overwrites
 * and remove deletes exactly what a get would read. Serializable reads return null when the file
 * is missing or fails to deserialize.
 */
package com.bririvan.eshop.core.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Disk cache under the app's cache dir, one file per key (Blankj AndroidUtilCode form, plus a typed
 * getSerializable for the callers that name the type).
 */
class CacheDiskUtils private constructor(private val dir: File) {

    /**
     * Names come from String.hashCode, so two keys with equal hashes share one file and overwrite
     * each other.
     */
    private fun file(key: String) = File(dir, "cdu_" + key.hashCode())

    fun put(key: String, value: Serializable?) {
        if (value == null) return remove(key)
        dir.mkdirs()
        ObjectOutputStream(FileOutputStream(file(key))).use { it.writeObject(value) }
    }

    fun put(key: String, value: Bitmap) {
        dir.mkdirs()
        FileOutputStream(file(key)).use { value.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun getSerializable(key: String): Any? {
        val f = file(key)
        if (!f.exists()) return null
        return try {
            ObjectInputStream(f.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails where the caller uses the value, not here, and a
     * null result passes through.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getSerializableTyped")
    fun <T> getSerializable(key: String): T = getSerializable(key) as T

    fun getBitmap(key: String): Bitmap? = file(key).let { if (it.exists()) BitmapFactory.decodeFile(it.path) else null }

    fun remove(key: String) {
        file(key).delete()
    }

    companion object {
        private var instance: CacheDiskUtils? = null

        @JvmStatic
        fun getInstance(): CacheDiskUtils {
            if (instance == null) instance = CacheDiskUtils(File(Utils.getApp().cacheDir, "cacheUtils"))
            return instance!!
        }
    }
}
