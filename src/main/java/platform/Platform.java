package platform;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import util.random.JavaRandom;
import util.random.Random2;

/**
 * The platform the program runs on. IMPLEMENTATION is this JVM's; Random2's default source of
 * random numbers comes from it.
 */
public interface Platform {
    Platform IMPLEMENTATION = new Platform() {
    };

    /** Random numbers from the calling thread's own generator, so threads never wait on each other. */
    default Random2 defaultRandom() {
        return new JavaRandom() {
            @Override
            public Random getRandom() {
                return ThreadLocalRandom.current();
            }
        };
    }
}
