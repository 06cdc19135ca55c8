/*
 * Stand-in for jwizardcomponent's jwizardcomponent.CancelAction (not served by any registry): run
 * by the Cancel button.
 */
package jwizardcomponent;

public abstract class CancelAction implements Action {

    protected final JWizardComponents wizardComponents;

    public CancelAction(final JWizardComponents wizardComponents) {
        this.wizardComponents = wizardComponents;
    }
}
