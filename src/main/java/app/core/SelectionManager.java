/*
 * Holds the recipient selection for one message at a time in static fields: groupStates maps each
 * group id to a GroupState, alongside the current message, sender, user and pending recipients.
 * Every selection method first calls checkCurrentMessage, which discards all of that state when a
 * different message id arrives, and only then touches groupStates, which is null until that first
 * call. As a CipherProvider, it creates an AES key in the Android Keystore, writes the IV ahead of
 * the ciphertext on encrypt and splits the two apart on decrypt. getRemoteVersion chooses a module
 * class loader once and then asks that module, or a binder, for a version.
 */
package app.core;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;

import com.google.android.gms.dynamite.DynamiteModule$DynamiteLoaderClassLoader;
import com.obmerex.mobile.SWNApplication;

import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import cipher.CipherProvider;
import app.ipc.LoaderException;
import app.ipc.ModuleClassLoader;
import app.ipc.ModuleLoader;
import app.model.Checkpoint;
import app.model.Message;
import app.model.Session;
import app.model.ThreadInfo;
import app.provider.ProviderCallback;
import sync.SyncSettings;
import app.sync.ReportUtils;
import app.task.BackgroundTask;
import ipc.InterfaceProxy;
import ipc.ParcelUtils;
import app.log.Trace;
import app.model.SenderInfo;

public final class SelectionManager implements CipherProvider {
	public static ThreadInfo currentAccount;
	public static Hashtable groupStates;
	public static SenderInfo sender;
	public static Message currentMessage;
	public static Session currentUser;
	public static Vector pendingRecipients;
	public static SelectionManager instance;

	/**
	 * Registers groupID for messageID with an empty, unselected recipient list; if the group
	 * already exists, its recipients are replaced and lost. userName is only traced.
	 */
	public static void addGroup(long groupID, String userName, String messageID) {
		Hashtable parameters = new Hashtable();
		parameters.put("userName", userName);
		parameters.put("messageID", messageID);
		parameters.put("groupId", groupID);
		Trace.enter(SelectionManager.class.getName(), "addGroup", parameters);
		BackgroundTask.waitForIdle();
		checkCurrentMessage(messageID);
		GroupState groupState = new GroupState();
		groupState.recipients = new Vector();
		groupState.selected = false;
		groupStates.put(groupID, groupState);
		Trace.exit(SelectionManager.class.getName(), "addGroup");
		BackgroundTask.waitForIdle();
	}

	public static void checkCurrentMessage(String messageID) {
		Trace.enter(SelectionManager.class.getName(), "checkCurrentMessage");
		BackgroundTask.waitForIdle();
		// Message ids are compared ignoring case, so "AB1" and "ab1" count as one message. A null
		// messageID resets on every call: the new message stores id null, and the next call sees
		// currentMessage.id == null and resets again, leaving groupStates empty.
		if (currentMessage == null || currentMessage.id == null || !currentMessage.id.equalsIgnoreCase(messageID)) {
			groupStates = new Hashtable();
			currentMessage = new Message();
			currentMessage.id = messageID;
			sender = null;
			currentUser = null;
			pendingRecipients = null;
			Trace.debug(SelectionManager.class.getName(), "checkCurrentMessage", "Current message reset");
			BackgroundTask.waitForIdle();
		}
		ReportUtils.report("checkCurrentMessage", SelectionManager.class);
	}
	/**
	 * Maps each group id to Checkpoint(selected, recipient count). When incompleteGroups is true,
	 * selected groups are left out. Example: with group 1 selected with 3 recipients and group 2
	 * unselected with none, true yields only {2: (false, 0)} and false yields both. An exception
	 * stops the scan and returns what was built so far.
	 */
	public static Hashtable getSelectedGroups(String userName, String messageID, boolean incompleteGroups) {
		Hashtable parameters = new Hashtable();
		parameters.put("userName", userName);
		parameters.put("messageID", messageID);
		parameters.put("fullSelectionOnly", incompleteGroups);
		Trace.enter(SelectionManager.class.getName(), "getSelectedGroups", parameters);
		BackgroundTask.waitForIdle();
		checkCurrentMessage(messageID);
		Hashtable checkpoints = new Hashtable();
		try {
			if (incompleteGroups) {
				for (int i = 0; i < groupStates.size(); i++) {
					// Indexes a fresh key array on each pass, which relies on the Hashtable
					// keeping the same order while nothing is added during the loop.
					Long groupID = (Long)groupStates.keySet().toArray()[i];
					GroupState groupState = (GroupState)groupStates.get(groupID);
					if (groupState.selected) continue;
					Checkpoint checkpoint = new Checkpoint(groupState.selected, groupState.recipients.size());
					checkpoints.put(groupID, checkpoint);
				}
			} else {
				for (int i = 0; i < groupStates.size(); i++) {
					Long groupID = (Long)groupStates.keySet().toArray()[i];
					GroupState groupState = (GroupState)groupStates.get(groupID);
					Checkpoint checkpoint = new Checkpoint(groupState.selected, groupState.recipients.size());
					checkpoints.put(groupID, checkpoint);
				}
			}
		} catch (Exception exception) {
		}
		ReportUtils.report("getSelectedGroups", SelectionManager.class);
		return checkpoints;
	}

	/**
	 * Returns a new Vector of the group's recipients, so callers can add or remove entries without
	 * changing the stored list, though the elements themselves are shared. An unknown group yields
	 * an empty vector.
	 */
	public static Vector getSelectedRecipients(long groupID, String userName, String messageID) {
		Hashtable parameters = new Hashtable();
		parameters.put("userName", userName);
		parameters.put("messageID", messageID);
		parameters.put("groupID", groupID);
		Trace.enter(SelectionManager.class.getName(), "getSelectedRecipients", parameters);
		BackgroundTask.waitForIdle();
		checkCurrentMessage(messageID);
		Vector recipients = null;
		if (!groupStates.containsKey(groupID)) {
			recipients = new Vector();
		} else {
			Vector allRecipients = ((GroupState)groupStates.get(groupID)).recipients;
			recipients = new Vector();
			recipients.addAll(allRecipients);
		}
		ReportUtils.report("getSelectedRecipients", SelectionManager.class);
		return recipients;
	}

	/**
	 * Concatenates every group's recipients in key order, so a recipient in two groups appears
	 * twice. Trace and report use the name getSelectedRecipients.
	 */
	public static Vector getAllSelectedRecipients(String userName, String messageID) {
		Hashtable parameters = new Hashtable();
		parameters.put("userName", userName);
		parameters.put("messageID", messageID);
		Trace.enter(SelectionManager.class.getName(), "getSelectedRecipients", parameters);
		BackgroundTask.waitForIdle();
		checkCurrentMessage(messageID);
		Vector allRecipients = new Vector();
		for (int i = 0; i < groupStates.size(); i++) {
			Long groupID = (Long)groupStates.keySet().toArray()[i];
			GroupState groupState = (GroupState)groupStates.get(groupID);
			allRecipients.addAll(groupState.recipients);
		}
		ReportUtils.report("getSelectedRecipients", SelectionManager.class);
		return allRecipients;
	}

	@Override
	public String getAlgorithm() {
		return "AES/CBC/PKCS7Padding/256";
	}

	@Override
	public byte[] encrypt(SyncSettings settings, int cipherId, KeyStore.Entry key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "AndroidKeyStoreBCWorkaround");
		cipher.init(Cipher.ENCRYPT_MODE, ((KeyStore.SecretKeyEntry) key).getSecretKey());
		byte[] iv = cipher.getIV();
		byte[] ciphertext = cipher.doFinal(data);
		byte[] retval = new byte[iv.length + ciphertext.length];
		System.arraycopy(iv, 0, retval, 0, iv.length);
		System.arraycopy(ciphertext, 0, retval, iv.length, ciphertext.length);

		return retval;
	}

	@Override
	public byte[] decrypt(SyncSettings settings, int cipherId, KeyStore.Entry key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "AndroidKeyStoreBCWorkaround");
		int length = cipher.getBlockSize();
		// The first block-size bytes (16 for AES) are the IV written by encrypt, and the rest is
		// ciphertext.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(data, 0, length);
		cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.SecretKeyEntry) key).getSecretKey(), ivParameterSpec);

		return cipher.doFinal(data, length, data.length-length);
	}

	@Override
	public void prepare(SyncSettings settings, String alias, Context context) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		String algorithm = "AES";
		String provider = "AndroidKeyStore";
		KeyGenerator generator = KeyGenerator.getInstance(algorithm, provider);
		generator.init(new KeyGenParameterSpec.Builder(alias, 3).setBlockModes(new String[]{"CBC"}).setEncryptionPaddings("PKCS7Padding").setKeySize(256).setKeyValidityForOriginationEnd(end.getTime()).build());
		generator.generateKey();
	}
	/**
	 * Loads the remote module if it is not already loaded.  Returns the remote version, or 0 if
	 * remote loading failed.
	 *
	 * @param application The application.
	 */
	public int getRemoteVersion(SWNApplication application, boolean flag) {
		// version stays 0 unless one of the lookups below succeeds.
		int version = 0;
		// The class-level lock makes the one-time loader decision run on a single thread; once
		// useRemote is set, later calls skip straight to the version lookup.
		synchronized (ModuleLoader.class) {
			try {
				if (ModuleLoader.useRemote == null) {
					// Reads the static sClassLoader field of the loader class through reflection;
					// its value, if any, decides which loader is used.
					Class<?> cls = application.getApplicationContext().getClassLoader().loadClass(DynamiteModule$DynamiteLoaderClassLoader.class.getName());
					Field declaredField = cls.getDeclaredField("sClassLoader");
					synchronized (cls) {
						int loadedVersion;
						ClassLoader classLoader = (ClassLoader) declaredField.get(null);
						// A loader already present means an earlier decision: the system loader
						// stands for no remote module, and any other loader is registered and
						// used.
						if (classLoader != null) {
							if (classLoader == ClassLoader.getSystemClassLoader()) {
								ModuleLoader.useRemote = Boolean.FALSE;
							} else {
								try {
									ModuleLoader.registerLoader(classLoader);
								} catch (LoaderException ignored) {
								}
								ModuleLoader.useRemote = Boolean.TRUE;
							}
						} else if ("com.google.android.gms".equals(application.getApplicationContext().getPackageName())) {
							declaredField.set(null, ClassLoader.getSystemClassLoader());
							ModuleLoader.useRemote = Boolean.FALSE;
						} else {
							try {
								// A successful load returns at once; when fallbackPath is empty,
								// useRemote stays null, so the next call runs this branch again.
								loadedVersion = ModuleLoader.loadVersion(application, flag);
								if (!(ModuleLoader.fallbackPath == null || ModuleLoader.fallbackPath.isEmpty())) {
									ModuleClassLoader moduleClassLoader = new ModuleClassLoader(ModuleLoader.fallbackPath, ClassLoader.getSystemClassLoader());
									ModuleLoader.registerLoader(moduleClassLoader);
									declaredField.set(null, moduleClassLoader);
									ModuleLoader.useRemote = Boolean.TRUE;
								}
								return loadedVersion;
							} catch (LoaderException ignored) {
								// A failed load pins the field to the system loader, so this and
								// later lookups take the binder path.
								declaredField.set(null, ClassLoader.getSystemClassLoader());
								ModuleLoader.useRemote = Boolean.FALSE;
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				StringBuilder sb = new StringBuilder(String.valueOf(e).length() + 30);
				// A reflection failure falls back to the binder path by setting useRemote to
				// false.
				ModuleLoader.useRemote = Boolean.FALSE;
			} catch (IllegalAccessException e) {
				StringBuilder sb = new StringBuilder(String.valueOf(e).length() + 30);
				ModuleLoader.useRemote = Boolean.FALSE;
			} catch (NoSuchFieldException e) {
				StringBuilder sb = new StringBuilder(String.valueOf(e).length() + 30);
				ModuleLoader.useRemote = Boolean.FALSE;
			}
		}
		if (ModuleLoader.useRemote.booleanValue()) {
			try {
				// A LoaderException here leaves version at 0.
				version = ModuleLoader.loadVersion(application, flag);
			} catch (LoaderException e) {
				String message = String.valueOf(e.getMessage());
				if (message.length() != 0) {
					"Failed to retrieve remote module version: ".concat(message);
				}
			}
		} else {
			// Without a binder the result is 0.
			InterfaceProxy proxy = ModuleLoader.getBinder(application);
			if (proxy != null) {
				try {
					// Transaction 6 returns an int that chooses between request codes 5 and 3.
					// Both requests carry the same callback, name string and flag as 1 or 0, and
					// each reply parcel is recycled after its int is read.
					Parcel versionReply = proxy.transactAndRead(proxy.newRequestParcel(), 6);
					int loaderVersion = versionReply.readInt();
					versionReply.recycle();
					if (loaderVersion >= 2) {
						ProviderCallback callback = new ProviderCallback(application);
						Parcel parcel = proxy.newRequestParcel();
						ParcelUtils.writeBinder(parcel, callback);
						parcel.writeString("providerinstaller");
						parcel.writeInt(flag ? 1 : 0);
						Parcel reply = proxy.transactAndRead(parcel, 5);
						version = reply.readInt();
						reply.recycle();
					} else {
						ProviderCallback callback = new ProviderCallback(application);
						Parcel parcel = proxy.newRequestParcel();
						ParcelUtils.writeBinder(parcel, callback);
						parcel.writeString("providerinstaller");
						parcel.writeInt(flag ? 1 : 0);
						Parcel reply = proxy.transactAndRead(parcel, 3);
						version = reply.readInt();
						reply.recycle();
					}
				} catch (RemoteException e) {
					// A RemoteException leaves version at 0.
					String message = String.valueOf(e.getMessage());
					if (message.length() != 0) {
						"Failed to retrieve remote module version: ".concat(message);
					}
				}
			}
		}
		return version;
	}
}
