package testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the whole Apache HTTP client taken from httpclient, as a device's legacy HTTP
 * library gives it whole: android-all 15 keeps a few old org.apache.http classes, whose SSL socket
 * factory breaks an https request of httpclient 4.5. Robolectric shares one sandbox among runners
 * whatever this setting, so every test runs with this runner.
 */
public class LegacyHttpTestRunner extends RobolectricTestRunner {

    public LegacyHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Keeping org.apache.http out of the sandbox class loader makes every class of it load
        // from the httpclient jar on the test classpath, none from android-all.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
