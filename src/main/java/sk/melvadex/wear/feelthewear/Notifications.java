/*
 * Static helpers for notifications and vibration patterns. They pull a readable text out of a
 * posted Notification's extras and dump a Bundle as text for inspection. They encrypt and decrypt
 * strings with AES-CBC, using a URL-safe Base64 key and a random 16-byte IV, and fold a string's
 * SHA-256 digest into a long. They also convert vibration patterns between long arrays and
 * semicolon-separated text, including a colored display form. Crypto callers must keep the IV used
 * by encrypt and pass the same one to decrypt.
 */
package sk.melvadex.wear.feelthewear;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Notifications {
    public static final class NotificationTexts {
        /**
         * Tries sources in order and returns the first non-empty one: EXTRA_TEXT; then
         * EXTRA_BIG_TEXT on Lollipop and later; then tickerText; then the first EXTRA_TEXT_LINES
         * entry; then the "text" of the first EXTRA_MESSAGES bundle on Nougat and later. When
         * every source is empty the result is an empty string, not null.
         */
        public static String getNotificationText(Notification notification) {
            String text;
            /* android.text - the main notification text */
            text = notification.extras.get(Notification.EXTRA_TEXT) != null
                    ? notification.extras.get(Notification.EXTRA_TEXT).toString().trim() : "";
            // The fallbacks are consulted only when the main text is blank after trimming.
            if (text.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    /* android.bigText - text of an expanded notification */
                    text = notification.extras.get(Notification.EXTRA_BIG_TEXT) != null
                            ? notification.extras.get(Notification.EXTRA_BIG_TEXT).toString().trim()
                            : "";
                    if (!text.isEmpty()) {
                        return text;
                    }
                }
                // Ticker text is taken as is, without trimming. Because only its length is tested,
                // ticker text made only of spaces still ends the search.
                if (notification.tickerText != null && notification.tickerText.length() > 0) {
                    text = notification.tickerText.toString();
                }
                else {
                    /* android.textLines - lines of an expanded notification (InboxStyle) */
                    CharSequence[] textLines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

                    // Only the first inbox line is used. A blank first line moves on to messages
                    // even when later lines hold text.
                    if (textLines != null && textLines.length > 0 && textLines[0].toString().trim().length() > 0) {
                        text = textLines[0].toString().trim();
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        /* android.messages - text of the first message */
                        Parcelable[] messagesParcels = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);

                        // Only the first message is read. If its "text" entry is missing, the
                        // result falls through to an empty string.
                        if (messagesParcels != null && messagesParcels.length > 0 && messagesParcels[0] instanceof Bundle) {
                                Bundle messagesBundle = (Bundle) messagesParcels[0];
                                Object parcelText = messagesBundle.get("text");
                                if (parcelText != null) {
                                    return parcelText.toString().trim();
                                }

                        }
                        text = "";
                    }
                    else {
                        text = "";
                    }
                }
            }

            return text;
        }


        /**
         * Renders each key as "[key = value] " plus a newline and recurses into nested Bundles
         * inside braces. For example, {a=1, b={c=2}} gives "[a = 1] \n[b = {\n[c = 2] \n}] \n".
         * Key order follows keySet iteration, and a null bundle gives "".
         */
        public static String bundleToString(Bundle bundle) {
            String string = "";
            if (bundle == null) return string;
            StringBuilder sb = new StringBuilder();

            try {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof Bundle) {
                        sb.append("[").append(key).append(" = {\n");
                        sb.append(bundleToString((Bundle) value));
                        sb.append("}] \n");
                    }
                    else {
                        sb.append("[").append(key).append(" = ").append(value).append("] \n");
                    }
                }
                string = sb.toString();
            }
            catch (RuntimeException ignored) { }

            return string;
        }
    }


    public static final class Crypto {
        /**
         * 16 bytes is the AES block size, which is the IV length CBC mode requires. Using a fresh
         * IV for each message keeps equal plaintexts from producing equal ciphertexts.
         */
        public static byte[] generateIv() {
            SecureRandom random = new SecureRandom();
            byte iv[] = new byte[16];
            random.nextBytes(iv);
            return iv;
        }


        /**
         * The key text must use the URL-safe alphabet with no line breaks. Malformed Base64 or an
         * empty key gives null. The decoded length is not checked here, so a key of the wrong size
         * fails later in Cipher.init, which encrypt and decrypt turn into null.
         */
        public static SecretKey keyFromBase64(String base64Key) {
            SecretKey decodedKey = null;
            try {
                byte[] decodedKeyBytes = Base64.decode(base64Key, Base64.URL_SAFE | Base64.NO_WRAP);
                decodedKey = new SecretKeySpec(decodedKeyBytes, "AES");
            }
            catch (IllegalArgumentException e) {
                /* invalid key yields null */
            }

            return decodedKey;
        }


        /**
         * Encodes the message as UTF-8, encrypts it with AES/CBC/PKCS5Padding and returns URL-safe
         * Base64 without wrapping. The IV is not part of the output. For example, a 5-byte message
         * pads to one 16-byte block, which encodes to 24 characters. Any null argument, or any of
         * the caught exceptions, gives null.
         */
        public static String encrypt(SecretKey key, byte iv[], String message) {
            if (key == null || message == null || iv == null) {
                return null;
            }

            String encryptedText = null;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] messageBytes = cipher.doFinal(message.getBytes("utf-8"));
                encryptedText = Base64.encodeToString(messageBytes, Base64.URL_SAFE | Base64.NO_WRAP);
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            catch (BadPaddingException e) {
                e.printStackTrace();
            }
            catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }

            return encryptedText;
        }


        /**
         * Reverses encrypt, so it needs the same key and IV. A wrong key or IV usually ends in
         * BadPaddingException or garbled text, and the exception case gives null. Invalid Base64
         * throws IllegalArgumentException from Base64.decode; that exception is not among those
         * caught, so it reaches the caller.
         */
        public static String decrypt(SecretKey key, byte iv[], final String encrypted) {
            if (key == null || encrypted == null || iv == null) {
                return null;
            }

            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] decryptedMessageArray = Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
                byte[] decrypted = cipher.doFinal(decryptedMessageArray);
                return new String(decrypted, "utf-8");
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            catch (BadPaddingException e) {
                e.printStackTrace();
            }
            catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    public static final class HashUtils {
        /**
         * Hashes the string's bytes in the default charset. BigInteger reads the 32 digest bytes
         * as a signed big-endian number, and longValue keeps only the low 64 bits, that is, the
         * last 8 digest bytes, so the result can be negative. A null input is caught as
         * NullPointerException and gives 0.
         */
        public static long sha256ToLong(String input) {
            long result = 0L;
            try {
                MessageDigest digestObj = MessageDigest.getInstance("SHA-256");
                digestObj.update(input.getBytes());
                byte[] sha256bytes = digestObj.digest();
                result = new BigInteger(sha256bytes).longValue();
            }
            catch (NoSuchAlgorithmException|NullPointerException e) {
                e.printStackTrace();
            }

            return result;
        }
    }


    public static final class PatternFormat {
        /**
         * Segments alternate between index 0 and index 1, and separators always use index 1.
         */
        private static final int colors[] = { -14606047, -9079435 };


        /**
         * Returns the pattern with each ';' shown as ':' and colored segments. Spans index the
         * original string, which works because the replacement keeps its length. Tracing
         * "0;500;250": [0,1) gets color 0 and [1,2) color 1; then [1,5) gets color 1, [5,6) color
         * 1 and [1,2) color 1 again; then [5,9) gets color 0 and [5,6) color 1.
         */
        public static Spannable colorizePattern(String pattern) {
            if (null == pattern) {
                return null;
            }
            int color = 0;
            int start = 0;
            int end;
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(pattern.replace(';', ':'));
            while (start != -1) {
                // The search starts after the current start so that the separator a segment begins
                // on is not found again.
                end = pattern.indexOf(";", (start + 1));
                if (end == -1) {
                    spannable.setSpan(new ForegroundColorSpan(colors[color]), start, pattern.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else {
                    spannable.setSpan(new ForegroundColorSpan(colors[color]), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(colors[1]), end, (end + 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (start > 0) {
                    spannable.setSpan(new ForegroundColorSpan(colors[1]), start, (start + 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // The next segment's span begins on the separator just found, and the color flips
                // between 0 and 1.
                start = end;
                color = 1 - color;
            }

            return spannable;
        }


        /**
         * For example, {0, 500, 250} becomes "0;500;250", the form parsePattern reads back. A null
         * or empty array gives null.
         */
        public static String patternToString(long[] pattern) {
            if (pattern == null || pattern.length == 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            String sep = "";
            for (long number : pattern) {
                builder.append(sep).append(number);
                sep = ";";
            }

            return builder.toString();
        }


        /**
         * Same format as patternToString, but an empty list gives "" rather than null.
         */
        public static String patternListToString(List<Long> pattern) {
            if (pattern == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            String sep = "";
            for (long number : pattern) {
                builder.append(sep).append(number);
                sep = ";";
            }

            return builder.toString();
        }


        /**
         * For example, "0;500;250" becomes {0, 500, 250}. split drops a trailing empty part, so
         * "0;500;" parses as {0, 500}. Any part that is not a plain long, such as an empty middle
         * part in "0;;500" or " 500" with a space, makes the whole result null.
         */
        public static long[] parsePattern(String pattern) {
            if (pattern == null || pattern.length() == 0) {
                return null;
            }
            String[] components = pattern.split(";");
            long[] result = new long[components.length];

            try {
                if (components.length > 0) {
                    for (int i = 0; i < components.length; i++) {
                        result[i] = Long.parseLong(components[i]);
                    }
                }
            }
            catch (NumberFormatException e) {
                result = null;
            }

            return result;
        }


    }
}
