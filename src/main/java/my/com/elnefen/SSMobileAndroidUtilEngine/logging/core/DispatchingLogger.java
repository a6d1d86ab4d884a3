package my.com.elnefen.SSMobileAndroidUtilEngine.logging.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.SharedHandler;
import my.com.elnefen.SSMobileUtilEngine.logging.Logger;

/**
 * Default Implementation of Logger interface.
 * <p>
 * It supports the logging commands and dispatch the log messages to the
 * specified handlers
 */
public class DispatchingLogger implements Logger {
	
	/**
	 * Levels are ordered, and a logger at level n enables every level up to n. For example, level
	 * 3 logs error, warning and info, but not debug or verbose. Level 0 or lower logs nothing.
	 */
	final static int errorLevel = 1;
	final static int warningLevel = 2;
	final static int infoLevel = 3;
	final static int debugLevel = 4;
	final static int verboseLevel = 5;
	
	/**
	 * LogcatHandler switches on these tags, so they must stay distinct compile-time constants.
	 */
	final static String errorTag = "e";
	final static String warningTag = "w";
	final static String infoTag = "i";
	final static String debugTag = "d";
	final static String verboseTag = "v";
	
	private final int level;
	private final String tag;
	private final List<LogHandler> handlers;

	public DispatchingLogger(final int level, final String identifier, final boolean logcat, final boolean file, final Context appContext) {
		this.tag = identifier;
		this.level = level;
		this.handlers = new ArrayList<>();
		
		// At least one output is required. Passing false for both throws.
		if (!logcat && !file)
			throw new IllegalStateException();

		// Handlers receive each message in the order added: logcat first, then file.
		if (logcat)
			this.handlers.add(LogcatHandler.getInstance());

		if (file)
			this.handlers.add(FileLogger.getInstance(appContext));
	}

	/**
	 * Dispatches the log message to all the handlers without a throwable.
	 * 
	 * @param level The log message level
	 * @param message The log message format/template
	 * @param objects The log message variable objects for replacement in the template
	 */
	private void logMessage(final String level, final String message, final Object... objects) {
		this.dispatchToHandlers(level, null, message, objects);
	}
	
	/**
	 * The actual dispatch mechanism, each of the handlers is invoked on a
	 * background thread
	 * @param level The log message level
	 * @param tn Throwable if any associated with the log message
	 * @param message The log message format/template
	 * @param args The log message variable objects for replacement in the template
	 */
	private void dispatchToHandlers(final String level, final Throwable tn, final String message, final Object... args) {
		
		// The caller returns at once. Formatting and writing both happen later on a background
		// thread.
		SharedHandler.runBgThread(new Runnable() {
			
			@Override
			public void run() {
			    
			    // Arguments are formatted only when the task runs, so a mutable argument changed
			    // in the meantime logs its new value. A malformed format string throws here, not
			    // in the caller.
			    final String string = String.format(message, args);
			    
				for (final LogHandler handler : handlers)
					handler.write(level, tag, string, tn);
				
			}
			
		});
	}
	
	@Override
	public void debug(final String message, final Object... args) {
		if (isDebugEnabled())
			this.logMessage(DispatchingLogger.debugTag, message, args);
	}
	
	@Override
	public void error(final String message, final Object... args) {
		if (isErrorEnabled())
			this.logMessage(DispatchingLogger.errorTag, message, args);
	}
	
	/**
	 * This is the only entry point that passes a throwable to the handlers.
	 */
	@Override
	public void error(final Throwable tn, final String message, final Object... args) {
		if (isErrorEnabled())
			this.dispatchToHandlers(DispatchingLogger.errorTag, tn, message, args);
	}

	@Override
	public void info(final String message, final Object... args) {
		if (isInfoEnabled())
			this.logMessage(DispatchingLogger.infoTag, message, args);
	}
	
	@Override
	public boolean isDebugEnabled() {
		return this.level >= DispatchingLogger.debugLevel;
	}
	
	@Override
	public boolean isErrorEnabled() {
		return this.level >= DispatchingLogger.errorLevel;
	}
	
	@Override
	public boolean isInfoEnabled() {
		return this.level >= DispatchingLogger.infoLevel;
	}
	
	@Override
	public boolean isVerboseEnabled() {
		return this.level >= DispatchingLogger.verboseLevel;
	}
	
	@Override
	public boolean isWarningEnabled() {
		return this.level >= DispatchingLogger.warningLevel;
	}
		
	@Override
	public void verbose(final String message, final Object... args) {
		if (isVerboseEnabled())
			this.logMessage(DispatchingLogger.verboseTag, message, args);
	}
		
	@Override
	public void warning(final String message, final Object ... args) {
		if (isWarningEnabled())
			this.logMessage(DispatchingLogger.warningTag, message, args);
	}
}
