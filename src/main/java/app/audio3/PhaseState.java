/*
 * Holds three mutable phase numbers: the previous phase, the current phase and the phase logic to
 * run. The last starts at -1, while the other two start at 0.
 */
package app.audio3;

public final class PhaseState {

   public int previousPhase;
   public int currentPhase;
   public int phaseLogicToRun = -1;

   public final int getCurrentPhase() {
      return this.currentPhase;
   }

   public final int getPhaseLogicToRun() {
      return this.phaseLogicToRun;
   }

   public final int getPreviousPhase() {
      return this.previousPhase;
   }

   public final void setCurrentPhase(int value) {
      this.currentPhase = value;
   }

   public final void setPhaseLogicToRun(int value) {
      this.phaseLogicToRun = value;
   }

   public final void setPreviousPhase(int value) {
      this.previousPhase = value;
   }
}
