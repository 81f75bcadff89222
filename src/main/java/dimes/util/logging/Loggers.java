package dimes.util.logging;

import dimes.util.FileHandlerBean;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loggers is a static class used for initializing the various loggers.
 * The class itself, when loaded by the JVM, will initialize the logger.
 * Further, users can call {@link #getLogger} to get their local logger.
 * 
 * The names of the main logger and the result writer are
 * taken from the initialization properties. 
 * 
 * 
 */
public class Loggers {
    private static MyXMLFormatter xmlFormatter = new MyXMLFormatter();
    private static NakedFormatter nakedFormatter = new NakedFormatter();
    private static Logger asInfoLogger = null;
    private static RotatingFileHandler logHandler=null;
    private static ResultsFileHandler resultHandler=null;
    // LogManager keeps loggers only weakly; this keeps the configured result writer alive.
    private static Logger resultWriter=null;
    private static FileHandlerBean fileHandler=null;
	private static Logger userScriptsLogger = null;
    private static Logger measurementsConsoleLogger = null;
    
    static {
        // The result writer is set up before the main logger. Any exception is printed and
        // swallowed, so the steps after the failing one are skipped. The getters below initialize
        // lazily to cover that case.
        boolean debug=false;
        try{
            // This must exist before initResultWriter, which asks it for the results file suffix.
            fileHandler = new FileHandlerBean();
            initResultWriter();
            initLogger();
            initASInfoLogger();
            initUserScriptsLogger();
            initMeasurementsConsoleLogger();
            // A missing state.debug property throws. Boolean.valueOf treats any value other than
            // "true" (ignoring case) as false.
            debug = Boolean.valueOf(PropertiesBean.getProperty("state.debug")).booleanValue();
            debugMode(debug);
        } catch(SecurityException e ) {
            e.printStackTrace();
        } catch(java.io.IOException e) {
            e.printStackTrace();
        } catch(PropertiesBean.NoSuchPropertyException nspe) {
            nspe.printStackTrace();
        }
    }//initializer
    
    /**
     * Closing and detaching the old handlers before re-initializing keeps a named logger from
     * holding two file handlers. The FileHandlerBean from static initialization is reused.
     */
    public static void resetLoggers() {
    	System.out.println("Reseting Loggers...");
        boolean debug=false;
        try{
            asInfoLogger = null;
            closeLog();
            closeResults();
            userScriptsLogger = null;
            measurementsConsoleLogger = null;
            initResultWriter();
            initLogger();
            initASInfoLogger();
            initUserScriptsLogger();
            initMeasurementsConsoleLogger();
            debug = Boolean.valueOf(PropertiesBean.getProperty("state.debug")).booleanValue();
            debugMode(debug);
        } catch(java.io.IOException e) {
            e.printStackTrace();
        } catch(PropertiesBean.NoSuchPropertyException nspe) {
            nspe.printStackTrace();
        } 
    }
    
    private static void initMeasurementsConsoleLogger(){
    	// Logger.getLogger returns the same instance for a given name. Re-initializing resets only
    	// its level; handlers already attached stay.
    	measurementsConsoleLogger = Logger.getLogger("measurements.console.logger");
    	measurementsConsoleLogger.setLevel(Level.ALL);
    }
    
    /**
     * getLogger is a polymorphic wrapper on getLogger(), it prints the
     * class name before calling getLogger (this is the only diff) 
     * @param src is the class to print
     * @return the logger
     */
    public static Logger getLogger(Class src) {
        // src is used only in the console message. The logger returned is the same shared agent
        // logger for every class.
        try {
            if (Loggers.logHandler==null) {
                System.out.println("logger wasn't initialized when "+ src + " asked for logger");
                initLogger();
            }
        } catch(Exception e){
            e.printStackTrace();
            return getSTDoutLogger();
        }
        return getLogger();
    }//getLogger
    
    private static void initASInfoLogger(){
    	asInfoLogger = Logger.getLogger("dimes.ASInfo.logger");
    	asInfoLogger.setLevel(Level.ALL);
    }
    private static void initUserScriptsLogger(){
    	userScriptsLogger = Logger.getLogger("userScripts.logger");
    	userScriptsLogger.setLevel(Level.ALL);
    }
    
    /**
     * gets the agent's generic logger
     * @return the logger
     */
    public synchronized static Logger getLogger() {
        String loggerName;
        try {
            loggerName = PropertiesBean.getProperty("init.names.logger");
            if (Loggers.logHandler == null) {
                System.out.println("logger wasn't initialized");
                initLogger();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return getSTDoutLogger();
        }
        return Logger.getLogger(loggerName);
    }//getLogger
    
    /**
     * Gets the agent's result writer
     * @return the result writer
     */
    public static Logger getResultWriter() {
        String resultWriterName;
        try {
            resultWriterName = PropertiesBean.getProperty("init.names.resultWriter");
            if (Loggers.resultHandler == null) {
                initResultWriter();
            }
        } catch(Exception e){
            e.printStackTrace();
            return getSTDoutLogger();
        }
        return Logger.getLogger(resultWriterName);
    }//getResultWriter
    
    /**
     * Gets a logger with one anonymous handler, to print to the STD's
     * @return the console logger
     */
    public static Logger getSTDoutLogger() {
        // Each call creates a new anonymous logger and handler. Its parent is the root logger, so
        // records also reach the root handlers.
        Logger out = Logger.getAnonymousLogger();
        out.addHandler(new ConsoleHandler());
        return out;
    }//getSTDoutLogger
    
    /**
     * Returns the AS info logger, creating it if needed.
     * @return the AS info logger
     */
    public static Logger getASInfoLogger() {
    	if(asInfoLogger==null){
    		initASInfoLogger();
    	}
    	return asInfoLogger;
    }
    
	public static Logger getUserScriptsLogger() {
    	if(userScriptsLogger==null){
    		initUserScriptsLogger();
    	}
		return userScriptsLogger;
	}
    
    /**
     * Initializes the logger as a rotating file handler working on
     * the logging directory, using xml formatting.
     * @throws IOException in case of an error with the log
     * @throws NoSuchPropertyException in case LOG_DIR or LOGGER_NAME
     * are not set in the properties
     */
    private static void initLogger() throws IOException, NoSuchPropertyException {
        String logDirName = PropertiesBean.getProperty("init.dirs.log_dir");
        final String suffix = "log";
        // Opened in append mode, so restarts keep adding to the existing log.
        logHandler = new RotatingFileHandler(logDirName,suffix,true);
        logHandler.setFormatter(xmlFormatter);
        String loggerName = PropertiesBean.getProperty("init.names.logger");
        Logger agentLogger = Logger.getLogger(loggerName);
        agentLogger.addHandler(logHandler);
        // debugMode calls getLogger(). logHandler is already set above, so that call does not
        // re-enter initLogger.
        boolean debug = Boolean.valueOf(PropertiesBean.getProperty("state.debug")).booleanValue();
        debugMode(debug);
    }//initLogger
    
    /**
     * Control debugging messages in the log
     * @param debug, when set to true the 
     * standard logger gets logging level "ALL",
     * when set to false the standard logger gets
     * level "FINE"
     */
    public static void debugMode(boolean debug) {
    	// FINE still drops FINER and FINEST records.
    	if (debug) {
            Loggers.getLogger().setLevel(Level.ALL);
        } else {
            Loggers.getLogger().setLevel(Level.FINE);
        }
    }//debugMode
    
    /**
     * The result writer logs the results of the dips.
     * The handler type ensures the result writer is rotating.
     * Also, the formatter ensures any logged messages stay untouched.
     * @throws IOException in case of an error with the result writer
     * @throws NoSuchPropertyException in case RESULT_DIR or RESULT_WRITER_NAME
     * are not set in the properties
     */
    private static void initResultWriter() throws IOException, NoSuchPropertyException {
        String resultsDirName = PropertiesBean.getProperty("init.dirs.results_dir");
        String suffix = fileHandler.getOutgoingSuffix(resultsDirName);
        resultHandler = new ResultsFileHandler(resultsDirName, suffix);
        resultHandler.setFormatter(nakedFormatter);
        String resultWriterName = PropertiesBean.getProperty("init.names.resultWriter");
        resultWriter = Logger.getLogger(resultWriterName);
        // Results must not reach parent handlers. Otherwise they would also land in the console or
        // the main log.
        resultWriter.setUseParentHandlers(false);
        resultWriter.addHandler(resultHandler);
        // FINEST lets every record through to the results handler except those logged at ALL-only
        // levels.
        resultWriter.setLevel(Level.FINEST);
    }//initResultWriter
    
    
    /**
     * Opens the result handler.
     * @throws IOException
     * @throws SecurityException
     */
    public static void openResults() throws SecurityException, IOException, NoSuchPropertyException {
        if (resultHandler==null) {
            initResultWriter();
        }
    }//openResults
    
    /**
     * Closes the result writer
     */
    public static void closeResults() throws IOException, NoSuchPropertyException {
        // already closed, or never opened
        if (resultHandler == null) return;
        resultHandler.close();
        getResultWriter().removeHandler(resultHandler);
        resultHandler=null;
    }//closeResults
    
    /**
     * Opens the XML log
     * @throws IOException
     * @throws SecurityException
     */
    public static void openLog() throws SecurityException, IOException, NoSuchPropertyException {
        if (logHandler==null) {
            initLogger();
        }
    }//openLog
    
    /**
     * Closes the XML log
     */
    public static void closeLog() {
        // The file is closed first, then the handler is detached from the same named logger it was
        // added to. Nothing is done when the log is already closed, or was never opened.
        if (logHandler == null) return;
        logHandler.close();//log handler closes file
        String loggerName;
        try{
            loggerName = PropertiesBean.getProperty("init.names.logger");
        }catch(NoSuchPropertyException nspe){
            nspe.printStackTrace();
            // Fallback name used only when the property is missing.
            loggerName = "dimes";
        }
        Logger.getLogger(loggerName).removeHandler(logHandler);
        logHandler=null;
    }//closeLog

	/**
	 * @return the measurements console logger, created if needed
	 */
	public static Logger getMeasurementConsoleLogger() {
		if(measurementsConsoleLogger==null){
			initMeasurementsConsoleLogger();
		}
		return measurementsConsoleLogger;
	}
   
 }//Loggers
