/*
 * Converts strings to uppercase hex text of their AES ciphertext and back, using a key derived
 * from the fixed seed, so only text produced by encrypt comes back through decrypt. The public
 * String methods wrap the private byte-array cipher helpers together with encode and decode. Null
 * input gives null, and the input is returned unchanged whenever any step throws. String bytes use
 * the platform default charset in both directions.
 */
package kr.meldarix.carrierplan;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{    
    private static final String AES = "AES";    
    /**
     * Digit table indexed by nibble value, so encode emits uppercase hex digits.
     */
    public static final String HEX = "0123456789ABCDEF";
    private static final byte[] seed = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00 };    
    
    //--------------------------------------------------------------------------------

    public static String encrypt(String s)
    {
        String r = s;
        
        if (s == null) { return null; }
        
        // Any failure, including an unavailable cipher, leaves r holding the original plaintext,
        // which is then returned.
        try
        {
            byte[] b;
            
            b = encrypt(seed, s.getBytes());
            r = encode(b);
        }
        catch (Throwable ignore) {}

        return r;
    }

    public static String decrypt(String s)
    {
        String r = s;
        
        if (s == null) { return null; }
        
        try
        {
            byte[] b;
            
            // Non-hex characters make Integer.valueOf throw, and bad ciphertext makes doFinal
            // throw; in either case the input string itself is returned.
            b = decode(s);
            b = decrypt(seed, b);
            r = new String(b);
        }
        catch (Throwable ignore) {}

        return r;
    }

    //--------------------------------------------------------------------------------

    private static byte[] encrypt(byte[] seed, byte[] data) throws Throwable
    {
        // The plain name "AES" leaves mode and padding to the provider's default for that name,
        // and decrypt must resolve the same default.
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
        return cipher.doFinal(data);
    }

    private static byte[] decrypt(byte[] seed, byte[] data) throws Throwable
    {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
        return cipher.doFinal(data);
    }

    private static SecretKeySpec getKey(byte[] seed) throws Throwable
    {
        // The key is the first 128 bits of the seed's SHA-256, the same on every call.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), 0, 16, AES);
    }

    public static String encode(byte[] b)
    {
        if (b == null) { return null; }
        
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            // Example: byte 0xA7 is -89; -89 >> 4 is -6, and & 0x0F turns that into 10, giving
            // 'A', then 7, so "A7". The mask removes sign extension.
            sb.append(HEX.charAt((b[i] >> 4) & 0x0F)).append(HEX.charAt(b[i] & 0x0F));
        }
        return sb.toString();
    }

    public static byte[] decode(String s)
    {
        byte[] r = null;
        
        if (s == null) { return null; }
    
        // An odd-length string drops its last character; each pair parses to 0–255, and byteValue
        // wraps 167 back to -89.
        r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++)
        {
            r[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        
        return r;
    }
}
