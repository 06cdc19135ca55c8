/*
 * Stand-in for jwizardcomponent's jwizardcomponent.Action (not served by any registry): what a
 * wizard button does.
 */
package jwizardcomponent;

public interface Action {

    void performAction();
}
