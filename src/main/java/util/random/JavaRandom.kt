/*
 * Adapts a java.util.Random, supplied by each subclass, to RandomSource.
 */
package util.random

import java.util.Random

internal abstract class JavaRandom : RandomSource() {
    abstract val random: Random
    override fun nextFloat(): Float {
        return random.nextFloat()
    }

    /**
     * Gives a value from 0 up to bound minus one, and throws when bound is not positive.
     */
    override fun nextInt(bound: Int): Int {
        return random.nextInt(bound)
    }
}
