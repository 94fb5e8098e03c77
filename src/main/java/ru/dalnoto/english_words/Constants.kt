package ru.dalnoto.english_words

/**
 * Constants
 * @property TEST_MODE: Boolean
 */
object Constants {

    /**
     * Readable everywhere, but the private setter lets only this object change it.
     */
    var TEST_MODE = true
        private set

}
