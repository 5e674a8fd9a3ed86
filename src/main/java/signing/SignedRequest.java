/*
 * Builds a request whose JSON body is sent as signed parameters: "content", an HMAC-SHA256 hex
 * "signature", an optional "sig_kv", and "cten", which marks the body as plain ("p") or
 * AES-encrypted ("a", with "cten_kv"). setSigningKeys must be called before execute; without a
 * hash key, execute returns error -106. Encrypted requests also need setEncryptionKeys. execute
 * places the parameters in a URL-encoded POST body, in form parts, or in request parameters for
 * other methods, then hands off to BaseRequest.execute.
 */
package signing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.core.ErrorResult;
import http.HttpClient;

public class SignedRequest extends BaseRequest {
	private final JSONObject jsonBody;
	private String hashKey = null;
	private String signatureKv = null;
	private String aesKey = null;
	private String ctenVersion = null;
	private boolean encrypt;

	private List<FormPart> formParams = null;

	public SignedRequest(String url, HttpClient.HttpMethod method, JSONObject json_p) {
		this(url, method, json_p, false);

	}

	/**
	 * Both branches end in signParams, so the hash-key requirement applies to plain and encrypted
	 * requests alike.
	 */
	private HashMap<String, String> buildParams(JSONObject json_p,
			boolean encrypt) throws HashKeyException {
		if (encrypt) {
			return buildEncryptedParams(json_p);
		} else {
			return buildPlainParams(json_p);
		}
	}

	private HashMap<String, String> buildPlainParams(JSONObject json_p)
			throws HashKeyException {
		HashMap<String, String> params = signParams(json_p.toString(),
				signatureKv, hashKey);
		params.put("cten", "p");
		return params;
	}

	/**
	 * Signs exactly the text stored under "content", so for encrypted requests the signature
	 * covers the Base64 ciphertext, not the JSON. A null hash key throws, while a null sigKv_p
	 * only leaves out "sig_kv".
	 */
	public static HashMap<String, String> signParams(String clearText_p,
			String sigKv_p, String hashKey_p) throws HashKeyException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", clearText_p);
		if (sigKv_p != null)
			params.put("sig_kv", sigKv_p);
		if (hashKey_p != null) {

			params.put("signature", hmacSha256Hex(clearText_p, hashKey_p));
		} else {
			throw new HashKeyException();
		}

		return params;
	}

	/**
	 * Formats each MAC byte as two lowercase hex digits, so the 32-byte SHA-256 MAC becomes a
	 * 64-character string; a byte of -1 becomes "ff". Returns null if the platform lacks
	 * HmacSHA256.
	 */
	private static String hmacSha256Hex(String src_p, String key_p) {
		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA256");
			byte[] obj = null;
			try {
				Key key = new SecretKeySpec(key_p.getBytes("UTF-8"),
						"HmacSHA256");

				mac.init(key);
				obj = mac.doFinal(src_p.getBytes("UTF-8"));
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < obj.length; i++) {
				buffer.append(String.format("%02x", obj[i]));
			}
			return buffer.toString();

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	private String getAesKey() {
		return aesKey;
	}

	private HashMap<String, String> buildEncryptedParams(JSONObject json_p)
			throws HashKeyException {
		String version = ctenVersion;

		// A null or empty version fails here, before any key or cipher work.
		if (TextUtils.isEmpty(version)) {
			throw new AssertionError();
		}
		String key = getAesKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (NoSuchAlgorithmException e1) {
			throw new AssertionError(e1);
		} catch (NoSuchPaddingException e) {
			throw new AssertionError(e);
		}
		// The key string's bytes in the default charset must total 16, 24 or 32 for AES; any other
		// length makes init fail with an AssertionError.
		SecretKeySpec k = new SecretKeySpec(key.getBytes(), "AES");
		try {
			c.init(Cipher.ENCRYPT_MODE, k);
		} catch (InvalidKeyException e) {
			throw new AssertionError(e);
		}
		byte[] encVal = null;
		try {
			encVal = c.doFinal(json_p.toString().getBytes());
		} catch (IllegalBlockSizeException e) {
			throw new AssertionError(e);
		} catch (BadPaddingException e) {
			throw new AssertionError(e);
		}
		// Produces one line with no "=" padding; '+' and '/' in it are escaped later by URLEncoder
		// in toQueryString.
		String encryptedValue = Base64.encodeToString(encVal, Base64.NO_PADDING
				| Base64.NO_WRAP);

		HashMap<String, String> params = signParams(encryptedValue,
				signatureKv, hashKey);

		params.put("cten", "a");
		// Parses the version as a decimal integer and prints it back, so "07" is sent as "7" and
		// non-numeric text throws NumberFormatException.
		params.put("cten_kv", (new Integer(version)).toString());

		return params;
	}

	/**
	 * Only values are URL-encoded, not keys, and pairs follow the map's iteration order; for
	 * example {content: "a b"} gives "content=a+b", and an empty map gives "".
	 */
	public static String toQueryString(Map<String, String> params) {

		StringBuffer body = new StringBuffer("");
		Boolean first = true;
		for (String k : params.keySet()) {

			if (first) {

				first = false;
			} else {
				body.append("&");
			}

			try {
				body.append(k + "="
						+ URLEncoder.encode(params.get(k), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return body.toString();
	}

	public void setSigningKeys(String hashKey, String signatureKV) {
		this.hashKey = hashKey;
		this.signatureKv = signatureKV;
	}

	public void setEncryptionKeys(String aesKey, String ctenVersion) {
		this.aesKey = aesKey;
		this.ctenVersion = ctenVersion;
	}

	@Override
	protected ErrorResult execute() {
		try {
			if (requestInfo.method == HttpClient.HttpMethod.POST) {
				// The URL-encoded content type is set for every POST, including the branch that
				// sends form parts.
				setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				if (formParams == null) {
					setBody(toQueryString(buildParams(jsonBody, encrypt)));
				} else {
					HashMap<String, String> params = buildParams(jsonBody,
							encrypt);
					// Each signed parameter is added to the existing form-part list as a plain
					// name and value part.
					Iterator<String> it = params.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						formParams.add(new FormPart(key, params.get(key)));
					}
					setFormParts(formParams);
				}
			} else {
				super.setParams(buildParams(jsonBody, encrypt));
			}
		} catch (HashKeyException e1) {
			// The error is stored in result and reported through onError, and the base execute is
			// never reached.
			onError(result = new ErrorResult(-106, "Invalid or No Available Hash Key"));
			return result;
		}
		return super.execute();
	}

	public static class HashKeyException extends Exception {
		public HashKeyException() {
			super("Invalid or No availble Hash key");
		}
	}

	public SignedRequest(String url, HttpClient.HttpMethod method, JSONObject json_p,
			boolean encrypt_p) {
		super(url, method);
		jsonBody = json_p;
		encrypt = encrypt_p;
	}

}
