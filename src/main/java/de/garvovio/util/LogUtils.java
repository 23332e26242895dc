/*
 * Logs exceptions through java.util.logging together with their whole cause chain, including
 * causes held by SAX, servlet and JSF exceptions outside the standard cause field. The servlet and
 * faces classes are looked up reflectively once at class load and left null when absent, so those
 * branches are skipped when they are not on the classpath. Each cause is logged at FINER with a
 * fixed marker message, and isCauseRecord recognizes that message in a handler or filter.
 */
package de.garvovio.util;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class LogUtils {

    /**
     * Both stay null if the servlet class or its getRootCause method cannot be found.
     */
    private static final Class<?> servletException;
    private static final Method rootCauseMethod;

    static {
        Class<?> c;
        Method m;
        try {
            c = Class.forName("javax.servlet.ServletException");
            m = c.getDeclaredMethod("getRootCause", (Class<?>[]) null);
        } catch (Exception e) {
            c = null;
            m = null;
        }
        servletException = c;
        rootCauseMethod = m;
    }

    private static final Class<?> facesException;
    private static final Method facesCauseMethod;

    static {
        Class<?> c;
        Method m;
        try {
            c = Class.forName("javax.faces.FacesException");
            m = c.getDeclaredMethod("getCause", (Class<?>[]) null);
        } catch (Exception e) {
            c = null;
            m = null;
        }
        facesException = c;
        facesCauseMethod = m;
    }

    /**
     * Picks the logger and source class name from c: a Class gives its own name, any other object
     * gives its runtime class name, and null gives "na".
     */
    public static void logp(Object c, Level level, String methodName,
            String message, Throwable t) {
        String className;
        if (c == null) {
            className = "na";
        } else if (c instanceof Class<?>) {
            className = ((Class<?>) c).getName();
        } else {
            className = c.getClass().getName();
        }
        Logger logger = Logger.getLogger(className);
        logp(logger, level, className, methodName, message, t);
    }

    public static void logp(Logger logger, Level level, String className,
            String methodName, String message, Throwable t) {
        if (t != null) {
            logCause(logger, className, methodName, t);
        }
        logger.logp(level, className, methodName, message, t);
    }

    /**
     * Recurses before logging, so the deepest cause comes out first. For t caused by a, caused by
     * b, the records are b, then a, then t from logp, each cause directly before the exception it
     * caused.
     */
    private static void logCause(Logger logger, String className,
            String methodName, Throwable t) {
        Throwable cause = getCause(t);
        if (cause == null) {
            return;
        }
        logCause(logger, className, methodName, cause);
        logger.logp(Level.FINER, className, methodName, "Cause of the next exception", cause);
    }

    /**
     * Tries the standard cause first, then SAXException's wrapped exception, then the servlet root
     * cause, then the faces cause. A failing reflective call counts as no cause.
     */
    public static Throwable getCause(Throwable t) {
        Throwable cause = t.getCause();
        if (cause != null) {
            return cause;
        }
        if (t instanceof SAXException) {
            cause = ((SAXException) t).getException();
            if (cause != null) {
                return cause;
            }
        }
        if (servletException != null && servletException.isInstance(t)) {
            try {
                cause = (Throwable) rootCauseMethod.invoke(t, (Object[]) null);
                if (cause != null) {
                    return cause;
                }
            } catch (Exception e) {
                // Ignore  
            }
        }
        if (facesException != null && facesException.isInstance(t)) {
            try {
                cause = (Throwable) facesCauseMethod.invoke(t, (Object[]) null);
                if (cause == null) {
                    return null;
                }
                return cause;
            } catch (Exception e) {
                // ignore
                return null;
            }
        }
        return null;
    }

    public static boolean isCauseRecord(LogRecord record) {
        return (record.getThrown() != null)
                && Level.FINER.equals(record.getLevel())
                && "Cause of the next exception".equals(record.getMessage());
    }
}
