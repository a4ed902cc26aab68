package com.sellalor.xundian;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's one runner: NativeCall (its library loads once per JVM), httpclient and the
 * stand-in server are shared by every sandbox instead of being loaded into each.
 */
public class XundianTestRunner extends RobolectricTestRunner {

	public XundianTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// These classes are left to the parent loader, so the app code and the tests reach the
		// same NativeCall, httpclient and AccountServer state in every sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.sellalor.common.NativeCall")
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.sellalor.stubs.AccountServer")
				.build();
	}
}
