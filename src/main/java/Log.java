/*
 * Static facade over the application server's Logger: every call forwards to the logger given to
 * setLogger, so setLogger must run before any logging. The error and syserr variants also count
 * their calls, and debug output depends on the DEBUG option.
 */
import ch.infogrips.appserver.util.Logger;

/**
 * logging facade.
 */
public class Log
{
	/**
	 * This stays null until setLogger runs, so any logging call made before then fails on the null
	 * reference.
	 */
	static Logger logger;

    /**
     * Counts error and syserr calls across the process; warnings, messages and security entries
     * are not counted.
     */
    static int errorCount = 0;

	/**
	 * set logger.
	 *
	 * @param logger logger.
	 */
	public static void setLogger(Logger logger)
	{
		Log.logger = logger;
	}

	/**
	 * return error count.
	 *
	 * @return error count.
	 */
	public static int getErrorCount()
	{
		return errorCount;
	}

	/**
	 * set nesting level.
	 *
	 * @param level nesting level.
	 */
	public static void setNestLevel(int level)
	{
		logger.setNestLevel(level);
	}

    /**
     * get nesting level.
     *
     * @return nesting level.
     */
    public static int getNestLevel()
    {
        return logger.getNestLevel();
    }

	/**
	 * increment nesting level.
	 */
	public static void incNestLevel()
	{
	    logger.incNestLevel();
	}

	/**
	 * decrement nesting level.
	 */
	public static void decNestLevel()
	{
	    logger.decNestLevel();
	}

	/**
	 * log debug message.
	 *
	 * @param message debug message.
	 */
	public static void debug(String message)
	{
		// DEBUG is read through ConfigDB on every call, and debug text is written as an ordinary
		// message.
		if (ConfigDB.getDebug())
		{
	        logger.message(message);
		}
	}

	/**
	 * log message.
	 *
	 * @param message text message.
	 */
	public static void message(String message)
	{
	    logger.message(message);
	}

	/**
	 * log warning.
	 *
	 * @param message warning text.
	 */
	public static void warning(String message)
	{
	    logger.warning(message);
	}

	/**
	 * log error.
	 *
	 * @param message error text.
	 */
	public static void error(String message)
	{
		errorCount++;
	    logger.error(message);
	}

	/**
	 * log error.
	 *
	 * @param message error text.
	 * @param e exception.
	 */
	public static void error(String message, Exception e)
	{
		errorCount++;
	    logger.error(message, e);
	}

	/**
	 * log system error.
	 *
	 * @param message error text.
	 */
	public static void syserr(String message)
	{
		errorCount++;
	    logger.syserr(message);
	}

	/**
	 * log system error.
	 *
	 * @param message error text.
	 * @param e exception.
	 */
	public static void syserr(String message, Exception e)
	{
		errorCount++;
	    logger.syserr(message, e);
	}

	/**
	 * log security message.
	 *
	 * @param message security message.
	 */
	public static void security(String message)
	{
	    logger.security(message);
	}

}
