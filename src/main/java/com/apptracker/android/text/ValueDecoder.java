package com.apptracker.android.text;

public class ValueDecoder {
    // XOR-decodes the string with two alternating keys, starting from the end
    public static String decode(String input) {
        int length = input.length();
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (input.charAt(i) ^ '.');
            if (--i < 0) {
                break;
            }
            chars[i] = (char) (input.charAt(i) ^ 'F');
        }
        return new String(chars);
    }
}
