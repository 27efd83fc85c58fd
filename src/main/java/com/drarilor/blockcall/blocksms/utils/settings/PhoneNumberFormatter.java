/*
 * Reduces a phone number to a local form. It removes spaces, drops a leading + together with its
 * country code, and then strips one leading 00 or 0.
 */
package com.drarilor.blockcall.blocksms.utils.settings;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberFormatter {
    public PhoneNumberFormatter() {
        super();
    }

    /**
     * null is returned as null. For example, "+44 20 7946 0000" becomes "+442079460000", parsing
     * gives country code 44, and removing "+44" leaves "2079460000". "0044123" loses its 00 and
     * becomes "44123".
     */
    public static String normalizePhoneNumber(String number) {
        String normalizedNumber = number;
        if (number != null) {
            normalizedNumber = normalizedNumber.trim();
            normalizedNumber = normalizedNumber.replaceAll(" ", "");
            String countryCode = "";
            if (normalizedNumber.startsWith("+")) {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(normalizedNumber, "");
                    countryCode = String.valueOf(phoneNumber.getCountryCode());
                } catch (NumberParseException e) {
                    // If parsing fails, countryCode stays empty and the replaceAll below removes
                    // every + sign on its own.
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }
                normalizedNumber = normalizedNumber.replaceAll("\\+" + countryCode, "");
            }

            // Strip a leading 00 or 0; numbers starting with 000 and a bare 00 or 0 are kept as they are
            if (!normalizedNumber.startsWith("000") && !normalizedNumber.equals("00") && !normalizedNumber.equals("0")) {
                if (normalizedNumber.startsWith("00")) {
                    normalizedNumber = normalizedNumber.substring(2);
                } else if (normalizedNumber.startsWith("0")) {
                    normalizedNumber = normalizedNumber.substring(1);
                }
            }
        }

        return normalizedNumber;
    }
}
