/*
 * Builds each test method's sandbox class-loader configuration from Robolectric's default and adds
 * exactly one exclusion for that package. Everything else about instrumentation stays as
 * RobolectricTestRunner sets it, and every test class in these files names this runner in
 * @RunWith.
 */
package com.calbedor.tibetqs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test: android-all holds stripped org.apache.http classes that the Robolectric
 * sandbox would prefer to httpclient 4.5, so that package is left to the normal class loader.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
