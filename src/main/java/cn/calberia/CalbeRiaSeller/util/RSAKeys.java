/*
 * Provides RSA helpers with two key sources: a 1024-bit key pair created inside the process, and
 * Base64 key strings supplied by the caller. RSAEncode and RSADecode use the in-process pair
 * through prebuilt ciphers. encryptByPublicKey and decryptByPrivateKey parse X.509 public or
 * PKCS#8 private keys on every call. Ciphertext and keys cross the API as Base64 text, and
 * plaintext as UTF-8.
 */
package cn.calberia.CalbeRiaSeller.util;

import com.tools.base64.BASE64Decoder;
import com.tools.base64.BASE64Encoder;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAKeys {
	
	private static final String KEY_ALGORITHM     = "RSA";
	
	private static final String CHARSET = "UTF-8";
	
	private static final int KEY_LENGTH = 1024;

	/**
	 * Holder class: its static block runs on first access, so the pair is generated lazily and
	 * once per process. Keys exist only in memory, so a new pair appears after each restart, and
	 * RSADecode cannot read text produced by an earlier process.
	 */
	private static class KeysInner {
		
		private static Key publicKey;
		
		private static Key privateKey;
		
		private static Cipher ENCRYPT;
		
		private static Cipher DECRYPT;

		static {
			try {
				KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
				keyPairGen.initialize(KEY_LENGTH);
				KeyPair keyPair = keyPairGen.generateKeyPair();
				publicKey = keyPair.getPublic();
				privateKey = keyPair.getPrivate();
				
				// Mode and padding are named, as in encryptByPublicKey: a bare "RSA" is unpadded on
				// Android.
				ENCRYPT = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				ENCRYPT.init(Cipher.ENCRYPT_MODE, publicKey);
				DECRYPT = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				DECRYPT.init(Cipher.DECRYPT_MODE, privateKey);
			} catch (Exception e) {
				throw new RuntimeException("初始化出错.", e);
			}
		}
	}
	
	/**
	 * 构造方法
	 */
	private RSAKeys() {
		
	}

	/**
	 * rsa加密
	 * @param content
	 * @return String
	 */
	public static String RSAEncode(String content) {
		try{
			// A 1024-bit key with PKCS#1 padding allows at most 128 − 11 = 117 input bytes. For
			// example, 39 Chinese characters at 3 UTF-8 bytes each fill it exactly; longer input
			// makes doFinal fail, and the failure is rethrown as RuntimeException.
			byte[] byte_encode = content.getBytes(CHARSET);
			// doFinal returns the shared cipher to its initialized state, so the same instance
			// serves every call.
			byte[] byte_RSA = KeysInner.ENCRYPT.doFinal(byte_encode);
			return encryptBASE64(byte_RSA);
		}catch(Exception e){
			throw new RuntimeException("rsa加密出错.",e);
		}
		
	}
	/**
	 * rsa解密
	 * @param content
	 * @return String
	 */
	public static String RSADecode(String content) {
		try{
			byte[] byte_content = decryptBASE64(content) ;
		   	byte[] byte_decode = KeysInner.DECRYPT.doFinal(byte_content);
			return new String(byte_decode, CHARSET);
		}catch(Exception e){
			throw new RuntimeException("rsa解密出错.",e);
		}
	}
	/**
	 * 获取公钥
	 * @return String
	 */
	public static String getPublicKey() {
		try{
			// getEncoded gives X.509 bytes for the public key and PKCS#8 bytes for the private
			// key. These are the formats that encryptByPublicKey and decryptByPrivateKey parse.
			return encryptBASE64(KeysInner.publicKey.getEncoded()) ;
		}catch(Exception e){
			throw new RuntimeException("base64转码出错.",e);
		}
	}
	
	/**
	 * 获取私钥
	 * @return String
	 */
	public static String getPrivateKey() {
		try{
			return encryptBASE64(KeysInner.privateKey.getEncoded()) ;
		}catch(Exception e){
			throw new RuntimeException("base64转码出错.",e);
		}
	}
	
	/**
	 * BASE64解密
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptBASE64(String key) throws Exception {
		return (new BASE64Decoder()).decodeBuffer(key);
	}

	/**
	 * BASE64加密
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String encryptBASE64(byte[] key) throws Exception {
		return (new BASE64Encoder()).encodeBuffer(key);
	}

	
	/**
	 * 用公钥加密 
	 * @param    data 加密数据
	 */
	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		byte[] keyBytes = decryptBASE64(publicKey);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		Key publicK = keyFactory.generatePublic(x509KeySpec);
		//对数据加密 
		String transformation = "RSA/ECB/PKCS1Padding";
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, publicK);
		byte[] byte_encode = data.getBytes(CHARSET);
		byte[] byte_RSA = cipher.doFinal(byte_encode);
		return encryptBASE64(byte_RSA);
	}
	
	/** 
	 * 用私钥解密 
	 * @param data 加密数据
	 */ 
	public static String decryptByPrivateKey(String data, String privateKey) throws Exception { 
		byte[] keyBytes = decryptBASE64(privateKey);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		Key privateK = keyFactory.generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateK);
		byte[] dataBytes = decryptBASE64(data);
		byte[] byte_decode = cipher.doFinal(dataBytes);
		return new String(byte_decode, CHARSET);
	}
	
	
	/**
	 * Runs a round trip on the in-process pair through the string-key methods. It prints abcd when
	 * encoding and parsing agree.
	 */
	public static void main(String[] args) throws Exception{
		String text = "abcd";
		
		String publicKey = RSAKeys.getPublicKey();
		String privateKey = RSAKeys.getPrivateKey();
		
		String enStr = RSAKeys.encryptByPublicKey(text, publicKey);
		
		String deStr = RSAKeys.decryptByPrivateKey(enStr, privateKey);
		
		System.out.println(deStr);
	}
	
}
