package com.apptracker.android.device;

public class DeviceStrings {
    // XOR-decodes the string with two alternating keys, starting from the end
    public static String decode(String input) {
        int length = input.length();
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (input.charAt(i) ^ 'O');
            if (--i < 0) {
                break;
            }
            chars[i] = (char) (input.charAt(i) ^ '\u000f');
        }
        return new String(chars);
    }

}
