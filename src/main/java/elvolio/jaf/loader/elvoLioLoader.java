package elvolio.jaf.loader;

import elvolio.jaf.common.CIni;

/**
 * Loads the settings file again, so that CIni answers with the edited values.
 */
public class elvoLioLoader {

	public elvoLioLoader() {
		CIni.reload();
	}
}
