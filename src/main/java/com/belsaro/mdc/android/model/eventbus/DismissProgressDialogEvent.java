package com.belsaro.mdc.android.model.eventbus;

/**
 * Posted on the EventBus to close the progress overlay.
 */
public class DismissProgressDialogEvent {
}
