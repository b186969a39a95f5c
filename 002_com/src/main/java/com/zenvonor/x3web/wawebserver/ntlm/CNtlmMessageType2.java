/*
 * Server challenge, Type 2. Its Base64 text is produced lazily from a fixed byte template that
 * receives a fresh random eight-byte challenge.
 */
package com.zenvonor.x3web.wawebserver.ntlm;

import com.ixvodex.util.encoder.CBase64Encoder;

import java.security.SecureRandom;

public class CNtlmMessageType2 extends CNtlmMessage {
	public CNtlmMessageType2 (){
	}
	public CNtlmMessageType2 (String rawMessage) {
		super(rawMessage);
	}
	@Override
	protected void createDecodedMessage() {
	}
	@Override
	protected void createRawMessage() {
		//	On place les principales données
		byte z = new Double (Math.random()).byteValue();
		// Index 8 holds getType(), the byte that getTypeMessage reads back. z is always 0, because
		// Math.random() is below 1 and the byte conversion truncates.
		byte[]msg1= {
			'N','T','L','M','S','S','P',
			z,	(byte) this.getType(),	z,		z,		z,		z,		z,		z,		z,
			(byte)0x28,
			z,	z,	z,
			(byte) 0x01,	(byte) 0x82,	z,		z,
			0x02,		// Challenge
			0x02,
			0x02,
			0x02,
			0x02,		0x02,	0x02,	0x02,
			z,z,z,z,z, z, z, z
		};
		
		byte[] challenge = new byte[8];
		new SecureRandom().nextBytes(challenge);
		// Overwrites bytes 24 to 31 of the 39-byte template with the random challenge.
		System.arraycopy(challenge, 0, msg1, 24, 8);
		this.setDecadeMessage(msg1);
		//	Convertis le message en byte
		CBase64Encoder enc = new CBase64Encoder(msg1);
		this.setRawMessage(enc.getString().trim());
	}
	@Override
	protected void init (){
		super.init ();
	}
}
