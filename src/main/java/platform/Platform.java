/*
 * Defines what the device side must provide: a server time delta, from ServerTimeProvider, and a
 * downloader. It also carries two shared constants: a LocaleProvider and IMPLEMENTATION, a
 * fallback for plain JVM use. Every implementation inherits a default random source.
 */
package platform;

import http.ServerTimeProvider;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import util.random.JavaRandom;
import util.random.RandomSource;

/**
 * The platform the program runs on: the device side of the support SDK, whose clock is corrected
 * by the server time delta. IMPLEMENTATION is this JVM's; RandomSource's default source of random
 * numbers comes from it.
 */
public interface Platform extends ServerTimeProvider {
    // the locale of the device
    LocaleProvider localeProvider = new LocaleProvider();

    Platform IMPLEMENTATION = new Platform() {
        @Override
        public float getServerTimeDelta() {
            return 0f; // no backend whose clock it follows
        }

        @Override
        public app.download.Downloader getDownloader() {
            // Creates a new downloader on each call, writing under the JVM's java.io.tmpdir
            // directory.
            return new app.platform.AttachmentDownloader(new java.io.File(System.getProperty("java.io.tmpdir")));
        }
    };

    /** What downloads the files of the chat's messages. */
    app.download.Downloader getDownloader();

    /** Random numbers from the calling thread's own generator, so threads never wait on each other. */
    default RandomSource defaultRandom() {
        // Returns a new JavaRandom per call. getRandom asks ThreadLocalRandom on each use, so
        // numbers come from the generator of the thread drawing them, not from the thread that
        // called defaultRandom.
        return new JavaRandom() {
            @Override
            public Random getRandom() {
                return ThreadLocalRandom.current();
            }
        };
    }
}
