/*
 * Enforces per-layout rules on which widget settings buttons may be checked. Buttons register
 * through addButton, which also links each button back to this validator. validate is asked about
 * a change in a button's checked state and returns false to refuse it, after showing a
 * MessageDialog with the reason. validationLayoutId picks the rule set.
 */
package com.telvodex.os.kswidget;

import java.util.HashSet;

public class ButtonCheckValidator {

    /**
     * A HashSet, so adding the same button twice keeps a single entry.
     */
    HashSet<SettingsButton> buttonSet = new HashSet<SettingsButton>();

    public int validationLayoutId;

    /**
     * Set while a check runs. A call on the same thread during that time, which synchronized lets
     * re-enter, finds it set and passes unchecked.
     */
    private boolean inValidator = false;

    public ButtonCheckValidator(int layoutId) {
        validationLayoutId = layoutId;
    }

    public void addButton(SettingsButton b) {
        // Null is ignored.
        if (b != null) {
            buttonSet.add(b);
            b.setValidator(this);
        }
    }

    /**
     * Returns true when the requested checked state for button may go ahead, false when it is
     * refused.
     */
    synchronized boolean validate(SettingsButton button, boolean checked) {
        boolean runIt = true;
        if (!inValidator) {
            inValidator = true;
            // Single-choice layouts: checking one button unchecks every other registered button,
            // and unchecking is always refused, so the selection cannot be cleared.
            if (validationLayoutId == R.layout.gsm_1x1 || validationLayoutId == R.layout.gsm_2x1
                    || validationLayoutId == R.layout.fttb_1x1) {
                if (checked) {
                    for (SettingsButton b : buttonSet) {
                        if (b != button) {
                            b.setChecked(false);
                        }
                    }
                } else {
                    runIt = false;
                    if (validationLayoutId == R.layout.fttb_1x1) {
                        new MessageDialog(button.getContext(), AccountType.ACCOUNT_TYPE_FTTB, button.getContext().getResources()
                                .getString(R.string.val_msg_min_1)).show();
                    } else {
                        new MessageDialog(button.getContext(), AccountType.ACCOUNT_TYPE_GSM, button.getContext().getResources()
                                .getString(R.string.val_msg_min_1)).show();
                    }

                }
            } else if (validationLayoutId == R.layout.fttb_4x1) {
                // On fttb_4x1 no button may be unchecked.
                if (!checked) {
                    runIt = false;
                    new MessageDialog(button.getContext(), AccountType.ACCOUNT_TYPE_FTTB, button.getContext().getResources()
                            .getString(R.string.val_msg_min_2)).show();
                }
            } else if (validationLayoutId == R.layout.gsm_3x2) {
                // On gsm_3x2 the balance button can never be unchecked, and unchecking any other
                // button needs at least two other enabled non-balance buttons left.
                if (button.getId() == R.id.btn_balance && !checked) {
                    runIt = false;
                    new MessageDialog(button.getContext(), AccountType.ACCOUNT_TYPE_GSM, button.getContext().getResources()
                            .getString(R.string.val_main_bal)).show();
                } else {
                    if (!checked) {
                        // Example: balance, A, B and C are all enabled. Unchecking A counts B and
                        // C, so ctr is 2 and the change is allowed. With A off, unchecking B
                        // counts only C, so ctr is 1 and the change is refused.
                        int ctr = 0;
                        for (SettingsButton b : buttonSet) {
                            if (b != button && b.isEnabled) {
                                if (b.getId() != R.id.btn_balance) {
                                    ctr++;
                                }
                            }
                        }
                        if (ctr < 2) {
                            runIt = false;
                            new MessageDialog(button.getContext(), AccountType.ACCOUNT_TYPE_GSM, button.getContext().getResources()
                                    .getString(R.string.val_msg_min_3)).show();
                        }
                    }
                }
            } else if (validationLayoutId == R.layout.gsm_4x1) {
                // This count runs whether the button is being checked or unchecked: with fewer
                // than two other enabled buttons, the change is refused.
                int ctr = 0;
                for (SettingsButton b : buttonSet) {
                    if (b != button && b.isEnabled) {
                        ctr++;
                    }
                }
                if (ctr < 2) {
                    runIt = false;
                    new MessageDialog(button.getContext(), AccountType.ACCOUNT_TYPE_GSM, button.getContext().getResources()
                            .getString(R.string.val_msg_min_2)).show();
                }
            }
            // Cleared once the rules for this call have run, so the next call is checked again.
            inValidator = false;
        }
        return runIt;
    }

}
