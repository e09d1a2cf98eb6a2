package elvolio.jaf.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gives the implementing classes a shared commons-logging log.
 */
public interface ILogger {

	Log log = LogFactory.getLog("elvolio.jaf");
}
