/**
 * Decodes a range of UTF-8 bytes into a String, reading one lead byte and its continuation bytes
 * per step; four-byte sequences become a surrogate pair.
 */
public final class Utf8Decoder {

    public static String decode(byte[] bytes, int offset, int length) {
        StringBuffer s = new StringBuffer();

        for (int i = offset, imax = offset + length; i < imax; i++) {
            char ch;
            if ((bytes[i] & 0x80) == 0) { // 0xxxxxxx
                ch = (char) bytes[i];
            }
            else if ((bytes[i] & 0xE0) == 0xC0) { // 110xxxxx
                ch = 0;
                // Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
                ch |= (bytes[i] & 0x1F) << 6;
                ch |= (bytes[++i] & 0x3F) << 0;
            }
            else if ((bytes[i] & 0xF0) == 0xE0) { // 1110xxxx
                ch = 0;
                ch |= (bytes[i] & 0x0F) << 12;
                ch |= (bytes[++i] & 0x3F) << 6;
                ch |= (bytes[++i] & 0x3F) << 0;
            }
            else if ((bytes[i] & 0xF8) == 0xF0) { // 11110xxx
                // 0xD7C0 + (code >> 10) equals 0xD800 + ((code - 0x10000) >> 10), since 0x10000 >>
                // 10 is 0x40; the low ten bits go to the second char.
                int code = 0;
                code |= (bytes[i] & 0x07) << 18;
                code |= (bytes[++i] & 0x3F) << 12;
                code |= (bytes[++i] & 0x3F) << 6;
                code |= (bytes[++i] & 0x3F) << 0;
                // Above U+FFFF: the high surrogate here, the low one below.
                s.append((char) (0xD7C0 + (code >> 10)));
                ch = (char) (0xDC00 | (code & 0x3FF));
            }
            else {
                ch = '?';
            }

            s.append(ch);
        }

        return s.toString();
    }
}
