/*
 * Names under which Intent extras for a P2P id and FOR_SET are stored.
 */
package com.ds.dsll.rtc.constant;

public class IntentExtraKey {
    public static final String P2P_ID = "key_p2p_id";
    public static final String FOR_SET = "key_for_set";
}
