/*
 * Puts static Java wrappers around a native library that encrypts and decrypts byte arrays, takes
 * the Application at initialization, and encrypts a guest login request object. The static block
 * loads the library when the class is first initialized, so every wrapper depends on it being
 * present. Each public method rejects null input with IllegalArgumentException. The two byte
 * methods return an empty array unchanged without calling native code. In the three encrypting and
 * decrypting methods, a null native result and any Exception thrown by the native call both become
 * the checked CryptoException.
 */
package com.calvenia.core;

import android.app.Application;

/**
 * 安全加密解密工具类，具体实现位于 Native 层
 */
public class Secure {
    
    // 加载本地库
    static {
        // If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError, and
        // class initialization fails for every caller.
        System.loadLibrary("secure_jni");
    }
    
    /**
     * Native方法：加密字节数组
     */
    private static native byte[] nativeEncryptBytes(byte[] data);
    
    /**
     * Native方法：解密字节数组
     */
    private static native byte[] nativeDecryptBytes(byte[] encryptedData);

    /**
     * Native方法：初始化
     */
    private static native void nativeInit(Application application);

    /**
     * Native方法：加密游客登录请求体
     * @param request 登录请求体
     * @return 加密后的字节数组
     */
    private static native byte[] nativeEncryptGuestLoginBody(Object request);
    
    /**
     * 加密字节数组
     * 
     * @param data 要加密的字节数组
     * @return 加密后的字节数组
     * @throws CryptoException 加密失败时抛出异常
     */
    public static byte[] encryptBytes(byte[] data) throws CryptoException {
        if (data == null) {
            throw new IllegalArgumentException("Data cannot be null");
        }
        
        if (data.length == 0) {
            // The caller gets back its own array instance, not a copy.
            return data; // 空数组直接返回
        }
        
        try {
            byte[] encrypted = nativeEncryptBytes(data);
            if (encrypted == null) {
                throw new CryptoException("Encryption failed: native method returned null");
            }
            return encrypted;
        } catch (Exception e) {
            // This catches only Exception, so an Error thrown from the native side, such as
            // UnsatisfiedLinkError, passes through unwrapped.
            throw new CryptoException("Encryption failed: " + e.getMessage(), e);
        }
    }
    
    /**
     * 解密字节数组
     * 
     * @param encryptedData 要解密的字节数组
     * @return 解密后的字节数组
     * @throws CryptoException 解密失败时抛出异常
     */
    public static byte[] decryptBytes(byte[] encryptedData) throws CryptoException {
        if (encryptedData == null) {
            throw new IllegalArgumentException("Encrypted data cannot be null");
        }
        
        if (encryptedData.length == 0) {
            // As with encryption, an empty input never reaches native code, so empty ciphertext
            // decrypts to itself.
            return encryptedData; // 空数组直接返回
        }
        
        try {
            byte[] decrypted = nativeDecryptBytes(encryptedData);
            if (decrypted == null) {
                throw new CryptoException("Decryption failed: native method returned null");
            }
            return decrypted;
        } catch (Exception e) {
            throw new CryptoException("Decryption failed: " + e.getMessage(), e);
        }
    }

    /**
     * 初始化
     *
     * @param application Application 实例
     */
    public static void init(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("Application cannot be null");
        }
        // Unlike the other wrappers, nothing here is wrapped, so whatever the native call throws
        // reaches the caller as is.
        nativeInit(application);
    }

    /**
     * 加密游客登录请求体
     *
     * @param request 登录请求体
     * @return 加密后的字节数组
     * @throws CryptoException 加密失败时抛出异常
     */
    public static byte[] encryptGuestLoginBody(Object request) throws CryptoException {
        // There is no empty-input shortcut here, so any non-null object is passed to native code.
        if (request == null) {
            throw new IllegalArgumentException("Request cannot be null");
        }

        try {
            byte[] encrypted = nativeEncryptGuestLoginBody(request);
            if (encrypted == null) {
                throw new CryptoException("Encrypt guest login body failed: native method returned null");
            }
            return encrypted;
        } catch (Exception e) {
            throw new CryptoException("Encrypt guest login body failed: " + e.getMessage(), e);
        }
    }
    
    /**
     * 加密异常类
     */
    public static class CryptoException extends Exception {
        /**
         * Thrown directly for a null native result; the two-argument form keeps the caught
         * exception as its cause.
         */
        public CryptoException(String message) {
            super(message);
        }
        
        public CryptoException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
