/*
 * Subclasses MobileSessionData, adding only a public no-argument constructor and no state.
 */
package syvino.apps.toro.entities;

import syvino.entities.sessions.MobileSessionData;

public final class ToroSessionData extends MobileSessionData {

  //region Constructors
  public ToroSessionData() {
  }
  //endregion
}
