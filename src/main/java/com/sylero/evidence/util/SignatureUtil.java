package com.sylero.evidence.util;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class SignatureUtil {

    /**
     * A null or empty provider means the default provider lookup. Otherwise the named provider
     * must be installed, or getInstance throws.
     */
    public static byte[] sign(byte[] plainBytes, PrivateKey signingKey, String sigAlg, String provider)
            throws Exception {
        Signature sig = null;
        if (provider == null || provider.length() == 0)
            sig = Signature.getInstance(sigAlg);
        else
            sig = Signature.getInstance(sigAlg, provider);

        // initSign must come before update. sign() then resets the object for reuse.
        sig.initSign(signingKey);
        // update signature with plaintext, to be signed
        sig.update(plainBytes);
        // now calculate signature
        return sig.sign();
    }

    /**
     * A signature that does not match returns false. A malformed signature or key throws, and the
     * exception is rethrown unchanged.
     */
    public static boolean verify(byte[] plainText, byte[] signature, PublicKey pubKey, String sigAlg, String provider)
            throws Exception {
        try {
            Signature sig = null;
            if (provider == null || provider.length() == 0)
                sig = Signature.getInstance(sigAlg);
            else
                sig = Signature.getInstance(sigAlg, provider);
            sig.initVerify(pubKey);
            // update signature with plaintext
            sig.update(plainText);
            // now call verify() on Signature object passing the supposed
            // signature as parameter
            return sig.verify(signature);
        } catch (Exception e) {
            throw e;
        }
    }

}
