/*
 * Decrypts hex-encoded RSA ciphertext with a private key built from its modulus and private
 * exponent. decryptWithPrivateKey turns the hex text into bytes, cuts them into modulus-sized
 * blocks, decrypts each block separately and joins the decoded strings. createPrivateKey supplies
 * the key.
 */
package com.privetra.fui.utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    /**
     * 解析私钥
     */
    public static RSAPrivateKey createPrivateKey(final String modulusHex, final String pvHex) {
        try {
            // Both strings go through new BigInteger(String), which reads base-10 digits. Any
            // failure, including malformed numbers, returns null rather than throwing, so callers
            // must check.
            return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
                    new RSAPrivateKeySpec(new BigInteger(modulusHex),
                            new BigInteger(pvHex)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptWithPrivateKey(String data, RSAPrivateKey key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A 1024-bit modulus gives 128-byte blocks, so 512 hex characters become 256 bytes and two
        // blocks.
        int byteLength = key.getModulus().bitLength() / 8;

        byte[][] datas = splitIntoBlocks(hexToBytes(data.getBytes(), data.getBytes().length), byteLength);
        String dec = "";

        for (byte[] byteData : datas) {
            // Each block is decrypted alone and decoded with the platform default charset before
            // being appended.
            dec += new String(cipher.doFinal(byteData));
        }

        return dec;
    }

    /*
     * 转换hex编码的字符串到二进制byte
     */
    private static byte[] hexToBytes(final byte[] data, final int length) {
        final byte[] b = new byte[length / 2];
        // Two hex characters form one byte, high nibble first: "1F" gives 1, then 15 + (1 << 4) =
        // 31.
        for (int i = 0, j = 0; j < (length + 1) / 2; j++) {
            b[j] = (byte) hexCharValue(data[i++]);
            b[j] = (byte) ((i >= length ? 0 : hexCharValue(data[i++])) + (b[j] << 4));
        }
        return b;
    }

    /**
     * 将输入数据分割成块
     */
    private static byte[][] splitIntoBlocks(byte[] bs, int byteLength) {
        // The last partial block is zero-filled to full size: 300 bytes in 128-byte blocks gives
        // two full blocks plus one holding 44 data bytes and 84 zeros.
        int quotient = bs.length / byteLength;
        int residue = bs.length % byteLength;
        int blocks = quotient + (residue == 0 ? 0 : 1);
        byte[][] res = new byte[blocks][];
        for (int i = 0; i < blocks; ++i) {
            byte[] b = new byte[byteLength];
            if (i == blocks - 1 && residue != 0) {
                System.arraycopy(bs, i * byteLength, b, 0, residue);
            } else {
                System.arraycopy(bs, i * byteLength, b, 0, byteLength);
            }
            res[i] = b;
        }
        return res;
    }

    private static byte hexCharValue(final byte ch) {
        byte r;
        // Maps 0-9, A-F and a-f to 0 through 15.
        if (ch >= '0' && ch <= '9') {
            r = (byte) (ch - '0');
        } else if (ch >= 'A' && ch <= 'F') {
            r = (byte) (ch - 'A' + 10);
        } else if (ch >= 'a' && ch <= 'f') {
            r = (byte) (ch - 'a' + 10);
        } else {
            r = (byte) (ch - '0');
        }
        return r;
    }
}
