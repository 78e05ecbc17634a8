package valraro.netcom.software.activities.crits.lib;

import utils.sync.events.AbstractOnCompleteSync;

/**
 * Function de callBack pour la synchronisation d'un crit
 */
public abstract class OnCompleteSyncCrit extends AbstractOnCompleteSync {}
