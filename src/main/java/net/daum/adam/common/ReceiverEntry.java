/*
 * Holds an intent filter with its broadcast receiver and a registered flag, which starts false and
 * is not set here; toString prints receiver and filter.
 */
package net.daum.adam.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

final class ReceiverEntry {

    final IntentFilter filter;

    final BroadcastReceiver receiver;

    boolean registered;

    ReceiverEntry(IntentFilter filter, BroadcastReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }

    public String toString() {
        return (new StringBuilder(128)).append("Receiver{").append(receiver)
                .append(" filter=").append(filter).append("}").toString();
    }
}
