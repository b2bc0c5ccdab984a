/*
 * Decrypts hex-encoded text with the IDEA block cipher. setKey fixes a 16-byte key; decrypt turns
 * the hex into bytes, runs cryptBlocks and cuts the last six characters from the decoded string.
 * cryptBlocks pads the key and the data, expands the key into 52 encryption subkeys with
 * expandKey, reorders and inverts them for decryption, and runs eight rounds plus the output
 * transform on each 8-byte block. setKey must run before decrypt, because cryptBlocks reads the
 * key field.
 */
package unnamed;

public final class IdeaCipher {

    public IdeaCipher() {
        super();
    }

    /**
     * Truncates to 16 characters or right-pads with '0' characters. getBytes uses the platform
     * charset, so non-ASCII text can yield more than 16 bytes, and cryptBlocks uses only the first
     * 16.
     */
    public final byte[] setKey(String keya) {
        // Key length must be 16
        if (keya.length() >= 16) {
            keya = keya.substring(0, 16);
        } else {
            int keyLen = keya.length();
            for (int i = 0; i < 16 - keyLen; i++) {
                keya = keya.concat("0");
            }
        }
        this.key = keya.getBytes();
        return this.key;
    }

    /**
     * Returns an empty string if any step throws, for example on odd-length or non-hex input. new
     * String uses the platform charset, and the six characters removed are counted after decoding.
     */
    public final String decrypt(String s) {
        String message = "";
        try {
            byte[] raw = cryptBlocks(key, hexToBytes(s.getBytes()), false);
            String text = new String(raw);
            int padnum = text.length();
            message = text.substring(0, padnum - 6);   //去掉填充字节
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Inverse modulo 65537 by the extended Euclidean algorithm on 16-bit words. 0 is treated as
     * 65536, which like 1 is its own inverse, so inputs below 2 come back unchanged.
     */
    private static int mulInverse(int x) {
        if (x >= 2) {
            int t1 = 65537 / x;
            int y = 65537 % x;
            int r = x;
            int t0 = 1;
            while (y != 1) {
                int q = r / y;
                r = r % y;
                t0 = (q * t1 + t0) & 65535;
                if (r == 1) {
                    return t0;
                }
                q = y / r;
                y = y % r;
                t1 = (t1 + q * t0) & 65535;
            }
            return (1 - t1) & 65535;
        }
        return x;
    }

    /**
     * Multiplication modulo 65537 with 0 read as 65536, where 65536·y ≡ -y gives 65537 - y.
     * Otherwise 65536 ≡ -1, so low minus high is the remainder, with 1 added when it is negative
     * before the mask; the final mask turns 65536 back into 0. The product may exceed int range,
     * but >>> and & still read its 32 bits as unsigned.
     */
    private static int mulMod(int x, int y) {
        int result;
        if (x == 0) {
            result = (65537 - y);
        } else if (y == 0) {
            result = (65537 - x);
        } else {
            int product = x * y;
            int low = product & 65535;
            int high = product >>> 16;
            result = low - high + (low < high ? 1 : 0);
        }
        return result & 65535;
    }

    private static int getWord(byte[] data, int offset) {
        // Big-endian: bytes 0x12 and 0x34 give 0x1234; the masks undo sign extension of the bytes.
        return (data[offset] << 8 & 65280) + (data[offset + 1] & 255);
    }

    private static void putWord(int value, byte[] data, int offset) {
        // Writes only the low 16 bits, so callers can pass sums above 65535 without masking.
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }

    //16 进制字符串转字节流
    private static byte[] hexToBytes(byte[] msg) {
        // Two hex digits per byte, so "1f" becomes 31; a non-hex pair throws
        // NumberFormatException.
        if (msg.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] res = new byte[msg.length / 2];
        for (int i = 0; i < msg.length; i = i + 2) {
            String str = new String(msg, i, 2);
            byte num = (byte) Integer.parseInt(str, 16);
            res[i / 2] = num;
        }
        return res;
    }

    private static byte[] padBlock(byte[] srcData, int blockSize) {
        int srcLen = srcData.length;
        // Always appends 1 to blockSize bytes, each equal to the count. With block size 8, 5 bytes
        // gain 3 bytes of value 3, while 16 bytes gain a whole block of eight 8s.
        int tailLen = blockSize - srcLen % blockSize;
        int dstLen = srcLen + tailLen;
        byte[] dstData = new byte[dstLen];
        System.arraycopy(srcData, 0, dstData, 0, srcLen);
        int i = srcLen;
        while (i < dstLen) {
            dstData[i] = (byte) tailLen;
            ++i;
        }
        return dstData;
    }

    private byte[] cryptBlocks(byte[] keyData, byte[] srcData, boolean flag) {
        // A 16-byte key gains 16 padding bytes, and only the first 16 bytes are copied into keyxx.
        // The data gains 1 to 8 bytes, so the output is always longer than the input.
        byte padkey[] = padBlock(keyData, 16);
        byte padsrc[] = padBlock(srcData, 8);
        int length = padsrc.length;
        int blocknum = padsrc.length / 8;
        byte result[] = new byte[length];
        for (int ii = 0; ii < blocknum; ii++) {
            byte keyxx[] = new byte[16];
            byte datax[] = new byte[8];
            System.arraycopy(padkey, 0, keyxx, 0, 16);
            System.arraycopy(padsrc, ii << 3, datax, 0, 8);   //ii*8
            byte outBlock[] = new byte[8];

            // 解密子密钥: 加密子密钥逆序排列并取逆元
            int decKey[];
            int subkeys[] = expandKey(keyxx);
            decKey = new int[52];
            int i = 0;
            int k = decKey.length;
            // The decryption schedule is filled from the end backward. Multiplicative keys become
            // inverses and additive keys become negatives mod 65536; the two additive keys are
            // swapped for the middle seven groups but not for the first and last.
            int inv1 = mulInverse(subkeys[i++]);
            int neg2 = 0xffff & 0 - subkeys[i++];
            int neg3 = 0xffff & 0 - subkeys[i++];
            int inv4 = mulInverse(subkeys[i++]);
            decKey[--k] = inv4;
            decKey[--k] = neg3;
            decKey[--k] = neg2;
            decKey[--k] = inv1;
            for (int round = 1; round < 8; round++) {
                int sub5 = subkeys[i++];
                int sub6 = subkeys[i++];
                // The two MA subkeys of each encryption round move over unchanged.
                decKey[--k] = sub6;
                decKey[--k] = sub5;
                inv1 = mulInverse(subkeys[i++]);
                neg2 = 0xffff & 0 - subkeys[i++];
                neg3 = 0xffff & 0 - subkeys[i++];
                inv4 = mulInverse(subkeys[i++]);
                decKey[--k] = inv4;
                decKey[--k] = neg2;
                decKey[--k] = neg3;
                decKey[--k] = inv1;
            }

            int sub5 = subkeys[i++];
            int sub6 = subkeys[i++];
            decKey[--k] = sub6;
            decKey[--k] = sub5;
            inv1 = mulInverse(subkeys[i++]);
            neg2 = 0 - subkeys[i++] & 0xffff;
            neg3 = 0 - subkeys[i++] & 0xffff;
            inv4 = mulInverse(subkeys[i++]);
            decKey[--k] = inv4;
            decKey[--k] = neg3;
            decKey[--k] = neg2;
            decKey[--k] = inv1;
            subkeys = decKey;

            int idx = 0;
            int x1 = getWord(datax, 0);
            int x2 = getWord(datax, 2);
            int x3 = getWord(datax, 4);
            int x4 = getWord(datax, 6);
            // Each round multiplies and adds with four subkeys, mixes through the two MA subkeys
            // into t0 and t1, then XORs. x2 and x3 leave each round swapped, and the output
            // transform undoes the last swap by taking x3 before x2.
            for (int round = 0; round < 8; round++) {
                int z1 = subkeys[idx++];
                int z2 = subkeys[idx++];
                int z3 = subkeys[idx++];
                int z4 = subkeys[idx++];
                int y1 = mulMod(x1, z1);
                int y2 = 0xffff & z2 + x2;
                int y3 = x3 + z3 & 0xffff;
                int y4 = mulMod(x4, z4);
                int t0 = mulMod(y3 ^ y1, subkeys[idx++]);
                int t1 = mulMod(0xffff & (y2 ^ y4) + t0, subkeys[idx++]);
                int t2 = 0xffff & t0 + t1;
                x1 = y1 ^ t1;
                x4 = y4 ^ t2;
                x2 = t1 ^ y3;
                x3 = t2 ^ y2;
            }

            int out1 = mulMod(x1, subkeys[idx++]);
            putWord(out1, outBlock, 0);
            int z5 = subkeys[idx++];
            int out2 = x3 + z5;
            putWord(out2, outBlock, 2);
            int z6 = subkeys[idx++];
            int out3 = x2 + z6;
            putWord(out3, outBlock, 4);
            int out4 = mulMod(x4, subkeys[idx++]);
            putWord(out4, outBlock, 6);

            System.arraycopy(outBlock, 0, result, ii << 3, 8);

        }

        return result;
    }

    private int[] expandKey(byte keyBytes[]) {
        // The 128-bit key gives the first eight 16-bit subkeys, and each later group of eight is
        // the key rotated left by 25 bits. The three index cases pick which earlier words straddle
        // each 16-bit window.
        int keyres[] = new int[52];
        // Shorter keys are left-padded with zero bytes; cryptBlocks always passes 16 bytes.
        if (keyBytes.length < 16) {
            byte padded[] = new byte[16];
            System.arraycopy(keyBytes, 0, padded, padded.length - keyBytes.length, keyBytes.length);
            keyBytes = padded;
        }
        for (int i = 0; i < 8; i++) {
            keyres[i] = getWord(keyBytes, i << 1);  //2*i
        }

        for (int i = 8; i < 52; i++) {
            if ((i & 7) < 6) {    // i&7 = i%8
                keyres[i] = ((keyres[i - 7] & 127) << 9 | keyres[i - 6] >> 7) & 65535;
            } else if ((i & 7) == 6) {   //i%8==6
                keyres[i] = ((keyres[i - 7] & 127) << 9 | keyres[i - 14] >> 7) & 65535;
            } else {
                keyres[i] = ((keyres[i - 15] & 127) << 9 | keyres[i - 14] >> 7) & 65535;
            }
        }

        return keyres;
    }

    /**
     * Set by setKey and read by decrypt; null until setKey runs.
     */
    private byte[] key;

}
