package elvolio.jaf.common;

/**
 * The root class of the framework's beans.
 */
public class CObject {

	public CObject() {
	}
}
