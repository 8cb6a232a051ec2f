/*
 * Encrypts and decrypts password strings, with each call tagged by an int category.
 */
package com.lansadex.server;

public interface IPTFederatedEncryptionProvider extends IPTUnknown {

	String Encrypt(String decryptedPassword, int eCategory);
	
	String Decrypt(String encryptedPasswordString, int eCategory);
}
