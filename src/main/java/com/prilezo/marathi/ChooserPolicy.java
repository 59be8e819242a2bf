package com.prilezo.marathi;

/**
 * Asked by {@link ActivityChooserModel#chooseActivity(int)} before a choice is recorded.
 */
interface ChooserPolicy {

    /**
     * Returns true when the choice has been handled elsewhere; the model then records nothing.
     */
    boolean isChoiceHandled();
}
