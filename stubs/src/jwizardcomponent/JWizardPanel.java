/*
 * Stand-in for jwizardcomponent's jwizardcomponent.JWizardPanel (not served by any registry): one
 * page of a wizard. Next and Back step to the neighbouring page unless a page says otherwise.
 */
package jwizardcomponent;

import javax.swing.JPanel;

public abstract class JWizardPanel extends JPanel {

    private final JWizardComponents wizardComponents;

    private String panelTitle;

    public JWizardPanel(final JWizardComponents wizardComponents) {
        this(wizardComponents, null);
    }

    public JWizardPanel(final JWizardComponents wizardComponents, final String title) {
        this.wizardComponents = wizardComponents;
        this.panelTitle = title;
    }

    /**
     * Called each time the page is shown, after the buttons are set.
     */
    public void update() {
    }

    public void next() {
        switchPanel(wizardComponents.getCurrentIndex() + 1);
    }

    public void back() {
        switchPanel(wizardComponents.getCurrentIndex() - 1);
    }

    public String getPanelTitle() {
        return panelTitle;
    }

    public void setPanelTitle(final String title) {
        this.panelTitle = title;
    }

    protected void switchPanel(final int index) {
        wizardComponents.setCurrentIndex(index);
        wizardComponents.updateComponents();
    }

    protected void setNextButtonEnabled(final boolean enabled) {
        wizardComponents.getNextButton().setEnabled(enabled);
    }
}
