/*
 * Wraps a MessageDigest together with the StateVerifier that pooling code reads through
 * getVerifier, so the hasher can be kept in a pool.
 */
package app.runtime;

import java.security.MessageDigest;

import pools.Poolable;
import pools.StateVerifier;

public final class DigestHasher implements Poolable {
    public final MessageDigest digest;
    public final StateVerifier hashState = new StateVerifier();

    public DigestHasher(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public final StateVerifier getVerifier() {
        return hashState;
    }
}
