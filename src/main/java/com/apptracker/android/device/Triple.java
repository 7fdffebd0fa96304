/*
 * Holds three values of independent types in final fields. Equality and hashing cover all three
 * components and accept nulls, so instances can serve as map or set keys.
 */
package com.apptracker.android.device;

public class Triple<F, S, T> {

    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public int hashCode() {
        // Components are combined by XOR, so equal components cancel: (a, a, c) hashes the same as
        // (null, null, c).
        int h1 = (first == null) ? 0 : first.hashCode();
        int h2 = (second == null) ? 0 : second.hashCode();
        int h3 = (third == null) ? 0 : third.hashCode();
        return h1 ^ h2 ^ h3;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Triple)) {
            return false;
        }
        Triple that = (Triple) o;
        return (first == null ? that.first == null : first.equals(that.first))
                && (second == null ? that.second == null : second.equals(that.second))
                && (third == null ? that.third == null : third.equals(that.third));
    }

    // XOR-decodes the string with two alternating keys, starting from the end
    public static String decode(String input) {
        int length = input.length();
        char[] chars = new char[length];
        // Keys are assigned counting from the end: for length 3, index 2 uses 'w', index 1 uses a
        // tab and index 0 uses 'w' again.
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (input.charAt(i) ^ 'w');
            if (--i < 0) {
                break;
            }
            chars[i] = (char) (input.charAt(i) ^ '\t');
        }
        return new String(chars);
    }
}
