/*
 * Installs MultiDex as soon as the base context is attached, before onCreate runs, so classes in
 * secondary dex files can load.
 */
package ru.dalnoto.english_words

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

/**
 *
 * App with MultiDex installed in attachBaseContext
 *
 */
class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this);
    }

    override fun onCreate() {
        super.onCreate()
    }
}
