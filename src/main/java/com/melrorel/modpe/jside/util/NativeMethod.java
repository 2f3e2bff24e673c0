/*
 * Looks up this application's package information by reflection on a separate thread and waits for
 * that thread to finish. The thread gets the package manager from the context and finds its
 * getPackageInfo(String, int) method. It carries that Method out of the try block inside a thrown
 * PackageInfoThrowable, reads it back in the catch block, and invokes it for
 * "com.melrorel.modpe.jside". It then reads the first entry of the result's signatures field. Most
 * reflection failures become Kit.codeBug exceptions.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Kit;

public final class NativeMethod {

	public static void initApplication(Context ctx) {
		// join makes initApplication return only after the lookup ends. If the wait is
		// interrupted, the exception is swallowed and the method returns early.
		Thread thread = new SignatureCheckThread(ctx);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {}
	}

	// Looks up the package signature through reflection, passing the lookup method via a thrown object
	static class SignatureCheckThread extends Thread {
		/**
		 * The catch handler reaches getMethod reflectively, as entry 0 of this class's
		 * getDeclaredMethods(), rather than by casting.
		 */
		class PackageInfoThrowable extends Throwable {
			private final SignatureCheckThread owner = SignatureCheckThread.this;
			private final Method method;

			public Method getMethod() {
				return method;
			}

			PackageInfoThrowable(Method m) {
				this.method = m;
			}
		}
		private final Context context;
		@Override
		public void run() {
			try {
				Object pm = context;
				try {
					Method m;
					try {
						m = context.getClass().getMethod("getPackageManager");
					} catch (NoSuchMethodException e) {
						throw Kit.codeBug();
					}
					try {
						pm = m.invoke(context);
					} catch (InvocationTargetException e) {
						throw Kit.codeBug();
					} catch (IllegalAccessException e) {
						throw Kit.codeBug();
					} catch (IllegalArgumentException e) {
						throw e;
					}
					try {
						Class pmClass = pm.getClass();
						Class stringClass;
						try {
							stringClass = Class.forName("java.lang.String");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						// Throwing is how the found Method reaches the catch block below. The
						// class extends neither Error nor Exception, so it passes the rethrow
						// checks there.
						throw new PackageInfoThrowable(pmClass.getMethod("getPackageInfo", new Class[]{stringClass, Integer.TYPE}));
					} catch (NoSuchMethodException e) {
						Kit.codeBug();
					}
				} catch (Throwable th) {
					// Errors and runtime exceptions propagate unchanged; a checked exception goes
					// to Kit.codeBug, which throws.
					if (th instanceof Error) {
						throw (Error) th;
					}
					if (th instanceof Exception) {
						if (th instanceof RuntimeException) {
							throw (RuntimeException) th;
						}
						pm = Kit.codeBug(th.getMessage());
					}
					Class throwableClass;
					try {
						throwableClass = Class.forName("java.lang.Throwable");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					// An instance of exactly Throwable, not a subclass, is also sent to
					// Kit.codeBug.
					if (th.getClass() == throwableClass) {
						pm = Kit.codeBug(th.getMessage());
					}
					Method m2;
					try {
						m2 = (Method) th.getClass().getDeclaredMethods()[0].invoke(th);
					} catch (InvocationTargetException e) {
						throw Kit.codeBug();
					} catch (IllegalArgumentException e) {
						throw Kit.codeBug();
					} catch (IllegalAccessException e) {
						throw Kit.codeBug();
					}
					Object info;
					try {
						// Invokes getPackageInfo on the package manager for this package name,
						// with flags value 64.
						info = m2.invoke(pm, new Object[]{"com.melrorel.modpe.jside", 64});
					} catch (InvocationTargetException e) {
						throw Kit.codeBug();
					} catch (IllegalAccessException e) {
						throw Kit.codeBug();
					}
					try {
						Object signature = ((Object[]) info.getClass().getField("signatures").get(info))[0];
					} catch (NoSuchFieldException e) {
						Kit.codeBug();
					} catch (IllegalAccessException e) {

					} catch (IllegalArgumentException e) {
						Context ctx = this.context;
					}
				}
			} catch (OutOfMemoryError e) {
				throw Kit.codeBug();
			} catch (IllegalArgumentException e) {
				throw Kit.codeBug();
			} catch (NullPointerException e) {
				throw e;
			}
		}
		SignatureCheckThread(Context ctx) {
			this.context = ctx;
		}
	}
}
