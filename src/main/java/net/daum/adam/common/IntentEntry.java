/*
 * Pairs an intent with a raw list of receivers, kept together as one record.
 */
package net.daum.adam.common;

import android.content.Intent;

import java.util.ArrayList;

final class IntentEntry {

    final Intent intent;

    final ArrayList receivers;

    IntentEntry(Intent intent, ArrayList receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }
}
