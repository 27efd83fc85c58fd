/*
 * Registers content providers under the authorities of the platform's SMS, contacts and call-log
 * data, so the app's queries resolve under Robolectric. The SMS provider instance is also
 * registered under "mms-sms", so both authorities share the same data. Registration must happen
 * before any code queries these URIs.
 */
package com.drarilor.blockcall.blocksms;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import phone.providers.CallLogProvider;
import phone.providers.ContactsProvider;
import phone.providers.SmsProvider;

/**
 * The host's part: registers the stand-ins for the phone's SMS, contacts and call-log providers.
 */
final class PhoneHost {
    private PhoneHost() {
    }

    static void registerProviders() {
        ContentProvider sms = register(SmsProvider.class, "sms");
        ShadowContentResolver.registerProviderInternal("mms-sms", sms);
        register(ContactsProvider.class, "com.android.contacts");
        register(CallLogProvider.class, "call_log");
    }

    /**
     * Creating the provider with this ProviderInfo registers it under the given authority with
     * Robolectric's resolver.
     */
    private static <T extends ContentProvider> T register(Class<T> type, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return Robolectric.buildContentProvider(type).create(info).get();
    }
}
