/*
 * Generates RSA key pairs and encrypts strings with PKCS#1 v1.5 padding, passing keys and
 * ciphertext around as Base64 text. encipher and decipher rebuild a key from its Base64 form and
 * hand the bytes to doFinal, which splits the input into blocks the key size allows and joins the
 * output of each block. A pair from getKeyPair works directly with both methods: its publicKey
 * feeds encipher and its privateKey feeds decipher.
 */
package kd.rpac.rpacp.common.helpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA加解密：密钥为Base64编码（公钥X.509，私钥PKCS#8），按密钥长度分段加解密
 */
public class RSAHelper {
    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 生成2048位密钥对
     */
    public static Map<String, String> getKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        keyMap.put("privateKey", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        return keyMap;
    }

    /**
     * 公钥加密，返回Base64
     */
    public static String encipher(String text, String publicKey) throws Exception {
        // The public key must be Base64 of an X.509 encoding, which is the form getKeyPair emits;
        // the plaintext is turned into UTF-8 bytes before encryption.
        Key key = KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        byte[] data = doFinal(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * 私钥解密Base64密文
     */
    public static String decipher(String text, String privateKey) throws Exception {
        // The private key must be Base64 PKCS#8, as getKeyPair writes it; the decrypted bytes are
        // read back as UTF-8.
        Key key = KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        byte[] data = doFinal(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text));
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Encrypts or decrypts block by block, because a single RSA operation can take only one
     * key-sized block.
     */
    private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        // The block size comes from the modulus length: a 2048-bit key gives 256 bytes.
        int keyBytes = ((RSAKey) key).getModulus().bitLength() / 8;
        // PKCS#1 v1.5 padding uses 11 bytes, so with a 2048-bit key each plaintext block holds at
        // most 245 bytes while each ciphertext block is a full 256; for example, 600 UTF-8 bytes
        // encrypt as blocks of 245, 245 and 110 into 768 bytes.
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            // Math.min trims the last block. Empty input skips the loop and gives an empty array.
            // A ciphertext whose length is not a multiple of the key size fails on its last block.
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
