/*
 * Holds fixed BankConfig objects keyed by bank ID. Init stores the context and fills the map once
 * from BankConfig's factory methods; getBankConfigByID then returns the matching config, or null
 * for an unknown ID. UnInit drops the singleton so the next Init rebuilds the map.
 */
package com.weltero.etc.manager;

import android.content.Context;

import com.weltero.etc.datatype.BankConfig;

import java.util.HashMap;

public class BankConfigManager {
    private static BankConfigManager s_instance = null;
    private Context m_context = null;
    private HashMap<String, BankConfig> m_hmConfig = new HashMap<String, BankConfig>();

    public static BankConfigManager getInstance() {
        if (s_instance == null)
            s_instance = new BankConfigManager();

        return s_instance;
    }

    /**
     * An instance created earlier by getInstance has an empty map, and Init then returns here
     * without filling it.
     */
    public static void Init(Context context) {
        if (s_instance != null)
            return;

        BankConfigManager.getInstance().init(context);
    }

    public static void UnInit() {
        if (s_instance == null)
            return;

        BankConfigManager instance = BankConfigManager.getInstance();
        instance.uninit();
        s_instance = null;
    }

    private void init(Context context) {
        m_context = context;
        initBankConfig();
    }

    private void uninit() {

    }

    private void initBankConfig() {
        // Each factory result is keyed by its matching ID constant, which is the string callers
        // pass to getBankConfigByID.
        m_hmConfig.put(BankConfig.BANK_ID_TC, BankConfig.createTcBank());
        m_hmConfig.put(BankConfig.BANK_ID_CTBC, BankConfig.createCtbcBank());
        m_hmConfig.put(BankConfig.BANK_ID_FE, BankConfig.createFeBank());
        m_hmConfig.put(BankConfig.BANK_ID_ESUN, BankConfig.createEsunBank());
        m_hmConfig.put(BankConfig.BANK_ID_CATHAY, BankConfig.createCathayBank());
    }

    public BankConfig getBankConfigByID(String strBankID) {
        if (m_hmConfig.containsKey(strBankID)) {
            return m_hmConfig.get(strBankID);
        }

        return null;
    }
}
