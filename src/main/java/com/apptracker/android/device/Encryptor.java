/*
 * Turns strings into URL-safe Base64 text and back with a chained block scheme. Encrypt prefixes a
 * random 16-character token, then XORs each 16-byte block of the padded input with a digest of a
 * running key, and decrypt rebuilds that key chain starting from the token. After every block the
 * key becomes the salt XORed with that block's ciphertext followed by the old key, so blocks must
 * be processed strictly in order. Decrypt failures are logged and yield null.
 */
package com.apptracker.android.device;

import android.util.Base64;

import com.apptracker.android.module.AdConfig;
import com.apptracker.android.text.codec.LabelDecoder;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public class Encryptor {

    private static final byte[] salt = new byte[]{};

    /**
     * Each byte becomes exactly two lowercase hex digits: adding 0x100 forces a three-digit result
     * whose leading 1 is dropped, e.g. 0x0a becomes 0x10a, then "10a", then "0a".
     */
    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        int textLength = buf.length;
        for (int i = 0; i < textLength; i++) {
            result.append(
                    Integer.toString((buf[i] & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    /**
     * The result has the length of a, and b is reused cyclically, so a 20-byte a against a 16-byte
     * b XORs bytes 16 to 19 with b[0] to b[3].
     */
    private static byte[] xor(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return result;
    }

    // Generate a random 16-character token
    private static String generateToken() {
        // Indices are drawn from 0 to 61, so the decoded source must hold at least 62 characters
        // or substring throws.
        String source =
                AdConfig.decode("");

        String result = "";
        int length = 16;
        while (length-- > 0) {
            int pick = (int) (Math.random() * 62.0);
            result += source.substring(pick, pick + 1);
        }
        return result;
    }

    // Decrypt a string
    public static String decrypt(String input) {
        byte[] cipher = new byte[0];
        int length = cipher.length;
        int stream = 16;
        int streamer = 16;
        int blocksize = 16;

        byte[] token;
        ByteArrayOutputStream os;
        byte[] key;

        try {
            cipher = Base64.decode(input.replace('~', '='), Base64.NO_WRAP | Base64.URL_SAFE);
            length = cipher.length;

            os = new ByteArrayOutputStream();
            // The first 16 bytes are the token that encrypt placed in front, and the ciphertext
            // blocks start after it.
            token = Arrays.copyOfRange(cipher, 0, stream);
            key =
                    xor(salt, token);


            byte[] piece;

            for (int i = streamer; i < length; i += blocksize) {
                // Tail
                if (i + blocksize > length) {
                    piece = Arrays.copyOfRange(cipher, i, length - 1);
                } else {
                    piece = Arrays.copyOfRange(cipher, i, i + blocksize);
                }

                // Execute hash
                byte[] hash;
                try {
                    hash = MessageDigest.getInstance(AdConfig.decode(""))
                            .digest(key);
                } catch (Exception e) {
                    hash = hexToBytes(
                            digestHex(key));
                }

                // Write to stream
                try {
                    os.write(xor(piece, hash));
                } catch (Exception e) {
                }

                // Prepare next key
                byte[] buf = new byte[piece.length + key.length];
                int j = 0;
                for (byte b : piece) {
                    buf[j++] = b;
                }
                for (byte b : key) {
                    buf[j++] = b;
                }
                // The next key is built from this block's ciphertext, not from the decrypted
                // bytes, which matches how encrypt chains its keys.
                key = xor(salt, buf);
            }

            byte[] buf = os.toByteArray();
            int i = buf.length - 1;
            // Strips the NUL padding that encrypt added. An all-zero or empty output drives the
            // index below zero, and the resulting exception is caught below, so null is returned.
            while (buf[i] == 0) {
                i--;
            }

            // Drops the single 0x13 end marker that encrypt appends before padding.
            if (buf[i] == '\23') {
                i--;
            }

            byte[] trimmed = new byte[i + 1];
            System.arraycopy(buf, 0, trimmed, 0, i + 1);

            return new String(trimmed);
        } catch (Exception e) {
            Logger.logException(
                    "", e);
        }

        return null;
    }

    // Encrypt a string
    public static String encrypt(String input) {
        byte[] cipher;
        int blocksize = 16;
        // The 0x13 marker lets decrypt tell real trailing bytes from NUL padding. Length is
        // measured after the marker is added, so a 20-byte input becomes 21 bytes and gets 11 NULs
        // to reach 32.
        input += '\23';
        int length = input.getBytes().length;

        // Padding
        if (length % blocksize != 0) {
            input += repeat('\0', blocksize - (length % blocksize));
        }

        byte[] token = generateToken().getBytes();
        cipher = token;
        byte[] key = xor(salt, token);

        // Keeps only the first 512 bytes of the key, and the same cap is applied to each chained
        // key below.
        if (key.length > 512) {
            byte[] compressed = new byte[512];
            int j = 0;
            for (byte b : key) {
                if (j < 512) {
                    compressed[j++] = b;
                } else {
                    break;
                }
            }
            key = compressed;
        }

        byte[] hash;
        byte[] piece;

        // The loop bound uses the unpadded length, but each block is read from the padded string
        // as a fixed 16-byte range, so the last partial block picks up the padding: 21 bytes give
        // blocks at 0 and 16.
        for (int i = 0; i < length; i += blocksize) {
            // Execute hash
            try {
                hash =
                        MessageDigest.getInstance(LabelDecoder.decode("")).digest(key);
            } catch (Exception e) {
                hash = hexToBytes(
                        digestHex(key));
            }

            // Xor
            piece = Arrays.copyOfRange(input.getBytes(), i, i + blocksize);
            piece = xor(piece, hash);

            byte[] next = new byte[cipher.length + piece.length];
            int j = 0;
            for (byte b : cipher) {
                next[j++] = b;
            }
            for (byte b : piece) {
                next[j++] = b;
            }
            cipher = next;

            // Prepare next key
            byte[] buf = new byte[piece.length + key.length];
            int k = 0;
            for (byte b : piece) {
                buf[k++] = b;
            }
            for (byte b : key) {
                buf[k++] = b;
            }

            if (buf.length > 512) {
                byte[] compressed = new byte[512];
                int n = 0;
                for (byte b : buf) {
                    if (n < 512) {
                        compressed[n++] = b;
                    } else {
                        break;
                    }
                }
                buf = compressed;
            }

            key = xor(salt, buf);
        }

        // Swaps '=' padding for '~', which decrypt reverses before Base64-decoding.
        return Base64.encodeToString(cipher, Base64.NO_WRAP | Base64.URL_SAFE).replace('=', '~');
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < n) {
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Parses length/2 hex pairs into an array that starts at one byte and grows by one when a
     * write overflows, e.g. "0a1b" writes result[0]=0x0a, then fails on result[1] and copies into
     * a new two-byte array ending in 0x1b.
     */
    private static byte[] hexToBytes(String input) {
        byte[] result = new byte[1];
        int length = input.length();
        String chunk;
        int i = 0;
        while (i < Math.ceil(length / 2)) {
            try {
                chunk = input.substring(i * 2, (i + 1) * 2);
            } catch (Exception e) {
                chunk = input.substring(i * 2, i * 2 + 1) + "";
            }

            byte chunkByte = (byte) Integer.parseInt(chunk, 16);
            try {
                result[i] = chunkByte;
            } catch (Exception e) {
                byte[] resizedResult = new byte[result.length + 1];
                int j = 0;
                for (byte b : result) {
                    resizedResult[j++] = b;
                }
                resizedResult[resizedResult.length - 1] = chunkByte;
                result = resizedResult;
            }
            i++;

        }
        return result;
    }

    /**
     * Returns an empty string when the digest algorithm is unavailable. Encrypt and decrypt use it
     * only as a fallback when their own getInstance call fails.
     */
    public static String digestHex(byte[] input) {
        String hex = "";
        try {
            byte[] hash = MessageDigest.getInstance(LabelDecoder.decode("")).digest(input);
            hex = toHex(hash);
        } catch (Exception e) {
        }
        return hex;
    }
}
