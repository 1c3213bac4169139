package util.random

import java.util.Random

internal abstract class JavaRandom : Random2() {
    abstract val random: Random
    override fun nextFloat2(): Float {
        return random.nextFloat()
    }

    override fun nextInt2(bound: Int): Int {
        return random.nextInt(bound)
    }
}
