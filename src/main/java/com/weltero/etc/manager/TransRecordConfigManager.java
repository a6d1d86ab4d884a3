package com.weltero.etc.manager;

import android.content.Context;

import com.weltero.etc.datatype.TransRecordConfig;

import java.util.HashMap;

/**
 * The transaction record documents (receipt templates) by transaction type.
 */
public class TransRecordConfigManager {
    private static TransRecordConfigManager s_instance = null;
    private HashMap<String, TransRecordConfig> m_hmConfig = new HashMap<String, TransRecordConfig>();

    public static TransRecordConfigManager getInstance() {
        if (s_instance == null)
            s_instance = new TransRecordConfigManager();

        return s_instance;
    }

    /**
     * Ignored once an instance exists, so the map is filled only once.
     */
    public static void Init(Context context) {
        if (s_instance != null)
            return;

        TransRecordConfigManager.getInstance().initTransRecordConfig();
    }

    public static void UnInit() {
        s_instance = null;
    }

    private void initTransRecordConfig() {
        m_hmConfig.put(TransRecordConfig.TRANS_TYPE_PAYMENT, TransRecordConfig.createPaymentConfig());
        m_hmConfig.put(TransRecordConfig.TRANS_TYPE_REFILL, TransRecordConfig.createRefillConfig());
    }

    /**
     * Returns null for an unknown type.
     */
    public TransRecordConfig getTransRecordConfigByType(String strType) {
        return m_hmConfig.get(strType);
    }
}
