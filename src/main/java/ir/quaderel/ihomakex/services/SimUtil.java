package ir.quaderel.ihomakex.services;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;

/**
 * Sends a text through the SIM in a given slot.
 */
public class SimUtil {

    /**
     * simSlot is 0-based. The SmsManager of the subscription active in that slot is used; with no
     * subscription information for the slot the default SmsManager sends. Texts longer than one
     * SMS go as a multipart message. Failures (no permission, empty number or text) throw to the
     * caller.
     */
    public static void sendMySMS(Context context, int simSlot, String number, String text) {
        SmsManager smsManager = null;
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager != null) {
            SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simSlot);
            if (info != null) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
            }
        }
        if (smsManager == null) {
            smsManager = SmsManager.getDefault();
        }

        // calculateLength()[0] is the number of SMS the text needs in its encoding
        if (SmsMessage.calculateLength(text, false)[0] > 1) {
            ArrayList<String> parts = smsManager.divideMessage(text);
            smsManager.sendMultipartTextMessage(number, null, parts, null, null);
        } else {
            smsManager.sendTextMessage(number, null, text, null, null);
        }
    }
}
