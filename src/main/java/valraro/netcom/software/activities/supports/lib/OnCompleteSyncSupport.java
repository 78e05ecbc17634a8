/*
 * Support-specific sync-completion callback type, adding nothing to its abstract base.
 */
package valraro.netcom.software.activities.supports.lib;

import utils.sync.events.AbstractOnCompleteSync;

public abstract class OnCompleteSyncSupport extends AbstractOnCompleteSync {

}
