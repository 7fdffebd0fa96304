package com.renrira.statussaverforwhatsapp;

/**
 * WhatsApp Business statuses: the WhatsApp screen with drawer entry 2 and the business folder.
 */
public class WhatsAppBusinessActivity extends MainActivity {

    @Override
    long drawerEntry() {
        return 2L;
    }

    @Override
    int titleRes() {
        return R.string.whatsapp_business_statues;
    }
}
