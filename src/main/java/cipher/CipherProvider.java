package cipher;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import sync.SyncSettings;

/**
 * A cipher for stored data: its algorithm name, encrypt/decrypt with a key-store entry, and prepare
 * (make the key under alias).
 */
public interface CipherProvider {

    String getAlgorithm();

    byte[] encrypt(SyncSettings settings, int mode, KeyStore.Entry entry, byte[] data) throws GeneralSecurityException;

    byte[] decrypt(SyncSettings settings, int mode, KeyStore.Entry entry, byte[] data) throws GeneralSecurityException;

    void prepare(SyncSettings settings, String alias, Context context) throws GeneralSecurityException;
}
