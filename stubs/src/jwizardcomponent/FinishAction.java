/*
 * Stand-in for jwizardcomponent's jwizardcomponent.FinishAction (not served by any registry): run
 * by the Finish button.
 */
package jwizardcomponent;

public abstract class FinishAction implements Action {

    protected final JWizardComponents wizardComponents;

    public FinishAction(final JWizardComponents wizardComponents) {
        this.wizardComponents = wizardComponents;
    }
}
