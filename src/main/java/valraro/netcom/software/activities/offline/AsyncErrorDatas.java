/*
 * Pairs an array of light supports with an array of light crits. The constructor stores both
 * references as given, and each getter returns the stored array.
 */
package valraro.netcom.software.activities.offline;

import lib.database.CritLight;
import lib.database.SupportLight;

/**
 * Classe support les erreur de synhronisation hors connexion
 */
public class AsyncErrorDatas {
  private SupportLight[] supportsLight;
  private CritLight[] critsLight;

  public AsyncErrorDatas(SupportLight[] supportsLight, CritLight[] critsLight) {
    this.critsLight = critsLight;
    this.supportsLight = supportsLight;
  }

  public CritLight[] getCritsLight() {
   return this.critsLight;
  }

  public SupportLight[] getSupportsLight() {
    return this.supportsLight;
  }
}
