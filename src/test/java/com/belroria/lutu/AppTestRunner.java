package com.belroria.lutu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gives each test a class loader of its own, as each run of the app on a device gets a process of
 * its own: the app's static state (caches, modes, singletons) starts fresh. So the app's
 * System.exit, which on a device ends its process, ends nothing here: the test's process ends with
 * the test.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
				.addInstrumentedPackage("com.loopj.android.http")
				// for its System.exit
				.addInstrumentedClass("com.belroria.lutu.service.LocationChangeService")
				.build();
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] { ShadowAsyncHttpResponseHandler.class, ShadowVideoSurfaceView.class };
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
		all.add(new ProcessExit());
		return all;
	}

	/** The app's System.exit: the test's process ends with the test. */
	public static class ProcessExit extends Interceptor {
		public ProcessExit() {
			super(new MethodRef(System.class, "exit"));
		}

		public Function<Object, Object> handle(MethodSignature signature) {
			return returnDefaultValue(signature);
		}

		public MethodHandle getMethodHandle(String name, MethodType type) {
			return MethodHandles.empty(type);
		}
	}
}
