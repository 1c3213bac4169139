package util.random

import java.io.Serializable
import platform.Platform

abstract class Random2 {

    abstract fun nextFloat2(): Float

    abstract fun nextInt2(until: Int): Int

    companion object Default : Random2(), Serializable {

        val PLATFORM: Random2 = Platform.IMPLEMENTATION.defaultRandom()

        override fun nextInt2(until: Int): Int {
            return PLATFORM.nextInt2(until)
        }

        override fun nextFloat2(): Float {
            return PLATFORM.nextFloat2()
        }

        private fun writeReplace(): Any = DefaultSerialized

        private object DefaultSerialized : Serializable {
            private const val serialVersionUID = 0L

            private fun readResolve(): Any = Default
        }
    }
}
