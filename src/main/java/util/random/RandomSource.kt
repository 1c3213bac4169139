/*
 * Declares a random-number source whose companion is a default instance forwarding every call to
 * the platform's default random source. The companion serialises as a placeholder object whose
 * readResolve returns the companion, so deserialising yields that same single default rather than
 * a copy.
 */
package util.random

import java.io.Serializable
import platform.Platform

abstract class RandomSource {

    abstract fun nextFloat(): Float

    abstract fun nextInt(until: Int): Int

    companion object Default : RandomSource(), Serializable {

        val PLATFORM: RandomSource = Platform.IMPLEMENTATION.defaultRandom()

        override fun nextInt(until: Int): Int {
            return PLATFORM.nextInt(until)
        }

        override fun nextFloat(): Float {
            return PLATFORM.nextFloat()
        }

        private fun writeReplace(): Any = DefaultSerialized

        private object DefaultSerialized : Serializable {
            private const val serialVersionUID = 0L

            private fun readResolve(): Any = Default
        }
    }
}
