/*
 * Multi-role helper whose behaviour depends on the kind fixed by its constructor, with owner and
 * payload holding different objects for each kind: a ViewPager and a scratch Rect for insets
 * dispatch (kind 9), an owner and a list of key=value strings shown by toString (kind 3), a
 * one-shot latch result (kind 4), or a session with a job work item (kind 5). The XML methods
 * treat payload as a Vector of children and owner as a StringBuffer of their type codes, and
 * parseTokens builds that tree from a Tokenizer. The settings methods read and write a private
 * SharedPreferences file through a Context in payload, loading into the AppSettings held in owner.
 * Each method expects payload and owner to hold the types it casts them to.
 */
package app.core;

import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowInsets;

import androidx.viewpager.widget.ViewPager;

import app.base.ParcelSession;
import app.base.TreeNode;
import app.task.BackgroundTask;
import app.common.Crypto;
import app.data.AppSettings;
import app.insets.OnApplyInsetsListener;
import app.insets.WindowInsetsWrapper;
import app.sync.ReportUtils;
import xml.element.XmlElement;
import xml.parser.Tokenizer;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import app.log.Trace;

public class AppHelper implements OnApplyInsetsListener {

	public static AppHelper instance;

	/**
	 * Adds one "key=value" entry to the kind 3 list; obj becomes text through string
	 * concatenation, so null gives "null", and toString joins the entries in the order they were
	 * added.
	 */
	public void appendKeyValue(String str, Object obj) {
		((ArrayList) this.payload).add(str + "=" + obj);
	}

	/**
	 * Lets the pager handle the insets first, then passes the same root insets to each child. It
	 * returns the root insets with each system-window side cut to the smallest value any child
	 * reported. Example: root top is 48, one child returns top 0 and another returns 48, so the
	 * result has top 0; the other sides follow the same rule.
	 */
	@Override
	public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
		// Unwrap the WindowInsetsWrapper to its root WindowInsets
		WindowInsets windowInsets = null;
		if (insets != null) {
			windowInsets = insets.insets;
		}
		WindowInsets applied = v.onApplyWindowInsets(windowInsets);
		// A copy is made only when the pager returned a different object; the same instance is
		// wrapped without copying.
		if (applied != windowInsets) {
			windowInsets = new WindowInsets(applied);
		}
		WindowInsetsWrapper wrapped;
		if (windowInsets == null) {
			wrapped = null;
		} else {
			wrapped = new WindowInsetsWrapper(windowInsets);
		}
		if (wrapped.insets.isConsumed()) {
			// If the window insets have been consumed, just return them
			//  as-is
			return wrapped;
		}

		// The Rect from the kind 9 constructor is reused on every call as scratch space for the
		// running minimum.
		final Rect res = (Rect) this.payload;

		// Dispatch the insets to the children and apply the smallest
		//  inset of each side
		WindowInsets rootInsets = wrapped.insets;
		// Seeding with the root values means the result can only shrink, so a side that no child
		// reduces keeps its root value.
		res.left = rootInsets.getSystemWindowInsetLeft();
		res.top = rootInsets.getSystemWindowInsetTop();
		res.right = rootInsets.getSystemWindowInsetRight();
		res.bottom = rootInsets.getSystemWindowInsetBottom();

		ViewPager vp = (ViewPager) this.owner;
		for (int i = 0, count = vp.getChildCount(); i < count; i++) {
			View view = vp.getChildAt(i);
			// Every child receives the unmodified root insets, not what an earlier child returned,
			// so the children do not affect one another.
			WindowInsets dispatched = view.dispatchApplyWindowInsets(rootInsets);
			if (dispatched != rootInsets) {
				dispatched = new WindowInsets(dispatched);
			}
			WindowInsetsWrapper next;
			if (dispatched == null) {
				next = null;
			} else {
				next = new WindowInsetsWrapper(dispatched);
			}
			// Now keep track of the minimum value for each inset
			res.left = Math.min(next.insets.getSystemWindowInsetLeft(), res.left);
			res.top = Math.min(next.insets.getSystemWindowInsetTop(), res.top);
			res.right = Math.min(next.insets.getSystemWindowInsetRight(), res.right);
			res.bottom = Math.min(next.insets.getSystemWindowInsetBottom(), res.bottom);
		}

		// Now create a new WindowInsets using the min inset values, and
		//  return it
		WindowInsetsWrapper windowInsetsWrapper = new WindowInsetsWrapper(
				rootInsets.replaceSystemWindowInsets(res.left, res.top, res.right, res.bottom));
		return windowInsetsWrapper;
	}

	/**
	 * Meaning depends on kind: the ViewPager, the object named by toString, the setResult value,
	 * the ParcelSession, the AppSettings to fill, or the StringBuffer of child type codes.
	 */
	public Object owner;
	/**
	 * Meaning depends on kind: the scratch Rect, the key=value list, the CountDownLatch, the
	 * JobWorkItem, the Context for preferences, the Messenger, the child Vector, or the attached
	 * TreeNode.
	 */
	public Object payload;
	/**
	 * Set once at construction; only toString reads it, and only kind 3 changes its output.
	 */
	public final int kind;

	/**
	 * Sets only the kind; owner and payload start null.
	 */
	public AppHelper(int kind) {
		this.kind = kind;
	}

	public AppHelper(Object owner) {
		this.kind = 3;
		this.owner = owner;
		this.payload = new ArrayList();
	}

	/**
	 * A latch with a count of one, so the first setResult opens it and later calls find it already
	 * open.
	 */
	public AppHelper() {
		this.kind = 4;
		this.payload = new CountDownLatch(1);
	}

	public AppHelper(ParcelSession session, JobWorkItem item) {
		super();
		this.kind = 5;
		this.owner = session;
		this.payload = item;
	}

	public AppHelper(ViewPager pager) {
		this.kind = 9;
		this.owner = pager;
		this.payload = new Rect();
	}

	/**
	 * Appends obj as the last child and keeps the Vector in payload and the StringBuffer in owner
	 * in step: the child at index i has its type stored as the char at position i. Example: adding
	 * an element and then the text "hi" as type 4 gives children [element, "hi"] and codes (char)
	 * 2, (char) 4.
	 */
	public void insertElement(int type, Object obj) {
		Vector elements = (Vector) this.payload;
		int index = elements == null ? 0 : elements.size();
		// Throws NullPointerException on a null obj before either container is created.
		obj.getClass();

		elements = (Vector) this.payload;
		// Both containers are created together with the first child, so a null payload also means
		// owner holds no codes yet.
		if (elements == null) {
			this.payload = new Vector();
			this.owner = new StringBuffer();
		}

		switch (type) {
			case 2:
				// The type check runs before anything is inserted, so a wrong type leaves both
				// containers unchanged; an element also gets this helper as its parent.
				if (!(((obj instanceof XmlElement)) == true)) {
					throw new RuntimeException("Element obj expected)");
				} else {
					XmlElement element = (XmlElement) obj;
					element.parent = this;
				}
				break;
			default:
				if (!(((obj instanceof String)) == true)) {
					throw new RuntimeException("String expected");
				}
				break;
		}

		((Vector) this.payload).insertElementAt(obj, index);
		((StringBuffer) this.owner).insert(index, (char) type);
	}

	/**
	 * The request builders call insertElement under this name.
	 */
	public void addChild(int type, Object obj) {
		insertElement(type, obj);
	}

	/**
	 * Stores code in owner and opens the latch, but only on the first call. A zero-timeout await
	 * returns true once the latch is open, so later calls keep the stored result. The method lock
	 * stops two concurrent calls from both seeing the latch closed, and an interrupt during the
	 * check just retries.
	 */
	public synchronized void setResult(Boolean code) {
		while (true) {
			try {
				if (((CountDownLatch) payload).await(0, TimeUnit.MILLISECONDS)) {
					break;
				}
				this.owner = code;
				((CountDownLatch) this.payload).countDown();
				break;
			} catch (InterruptedException e) {
				continue;
			}
		}
	}

	/**
	 * A null namespace becomes an empty string; the element is not linked into any tree until
	 * insertElement is called.
	 */
	public XmlElement createEntry(String nameSpace, String name) {
		XmlElement element = new XmlElement(1);
		element.namespace = nameSpace == null ? "" : nameSpace;
		element.name = name;
		return element;
	}

	/**
	 * Fills the AppSettings in owner from the preferences file opened through the Context in
	 * payload. Defaults apply when a key is missing, such as a timeout of 120, transport 2, and
	 * contact sending count 50 and limit 15. It also sets the static AppSettings.cached and
	 * AppSettings.serverUrls, and its keys must match the ones saveApplicationSettings writes.
	 */
	public AppSettings loadApplicationSettings() {
		Trace.enter(AppHelper.class.getName(), "getApplicationSettings");
		BackgroundTask.checkThread();

		SharedPreferences prefs = ((Context) payload).getSharedPreferences("swnprefs", Context.MODE_PRIVATE);
		String cached = prefs.getString("CACHED", null);
		AppSettings settings = (AppSettings) owner;
		AppSettings.cached = cached;
		settings.cuid = prefs.getString("CUID", "");
		settings.custom = prefs.getString("custom", "");
		settings.envName = prefs.getString("EnvName", "");
		settings.mds = prefs.getBoolean("MDS", false);
		settings.remember = prefs.getBoolean("Remember", false);
		settings.tcpSync = prefs.getBoolean("TcpSync", false);
		settings.timeout = prefs.getInt("Timeout", 120);
		settings.transport = prefs.getInt("Transport", 2);
		settings.transportCompression = prefs.getBoolean("TransportCompression", false);
		settings.userSystemContactSendingCount = prefs.getInt("UserSystemContactSendingCount", 50);
		settings.userSystemContactSendingLimit = prefs.getInt("UserSystemContactSendingLimit", 15);

		ServerUrls serverUrls = new ServerUrls();
		serverUrls.alertingUrl = prefs.getString("AleringURL", "");
		serverUrls.updatesUrl = prefs.getString("AutoUpdate", "");
		serverUrls.incidentUrl = prefs.getString("MobileIms", "");
		serverUrls.region = prefs.getString("Name", "");
		serverUrls.publicSessionUrl = prefs.getString("PublicSessioManagerUR", "");
		serverUrls.recipientUrl = prefs.getString("UserSystemURL", "");
		serverUrls.accountUrl = prefs.getString("AccountURL", "");
		// True when any one of the seven stored URLs is empty or missing, for example when nothing
		// has been saved yet, since every default here is empty.
		boolean empty = ("".equals(serverUrls.alertingUrl) || "".equals(serverUrls.updatesUrl)
				|| "".equals(serverUrls.incidentUrl) || "".equals(serverUrls.region)
				|| "".equals(serverUrls.publicSessionUrl) || "".equals(serverUrls.recipientUrl)
				|| "".equals(serverUrls.accountUrl));

		// Server URLs, last login and password are loaded only when the URL check passes;
		// otherwise the static serverUrls is the first region of the list.
		if (empty != true) {
			AppSettings.serverUrls = serverUrls;

			settings.lastLogin = prefs.getString("LastLogin", "");
			settings.environmentKey = prefs.getString("environmentKey", "");
			settings.passcodeRequired = prefs.getBoolean("PasscodeRequired", false);

			try {
				// The key is lastLogin followed by region, the same pair saveApplicationSettings
				// encrypts with, so both must be unchanged between saving and loading for
				// decryption to work. If decryption throws, password keeps the value settings
				// already had.
				settings.password = Crypto.decrypt((settings.lastLogin + serverUrls.region), prefs.getString("Password", ""));
			} catch (Exception e) {
			}
		} else {
			// Only the static URLs change on this path; lastLogin, environmentKey,
			// passcodeRequired and password in settings keep their earlier values.
			AppSettings.serverUrls = (ServerUrls) com.obmerex.mobile.SWNApplication.getServerUrls().firstElement();
		}

		ReportUtils.report("getApplicationSettings", AppHelper.class);
		return settings;
	}

	/**
	 * Reads tokens into this node's children until an end tag (3) or end of document (1) and
	 * leaves that token current for the caller. A start tag (2) becomes a child element that
	 * parses its own content from the same tokenizer before this loop goes on. Other tokens are
	 * stored by type: an entity reference that has text is stored as text (4), and one without
	 * text is stored under its name.
	 */
	public void parseTokens(Tokenizer parser) {
		boolean stop = false;

		loop:
		do {

			int type = parser.type;

			switch (type) {
				// end of document or end tag
				case 1:
				case 3:
					stop = true;
					break loop;

				// start tag
				case 2:
					String namespace = parser.namespace;
					String name = parser.name;

					XmlElement newObj = createEntry(namespace, name);
					insertElement(2, newObj);
					newObj.parseTokens(parser);
					break;
				default:
					String text = parser.getText();

					if (text != null) {
						// an entity reference with text is stored as text
						if (type == 6) {
							type = 4;
						}

						insertElement(type, text);
					} else if (type == 6) {
						String entity = parser.name;

						if (entity != null) {
							insertElement(6, entity);
						}
					}

					// Each non-tag token advances the tokenizer, whether it was stored or dropped,
					// so a token with null text cannot stall the loop; the start-tag branch leaves
					// advancing to the child.
					parser.nextToken();

					break;
			}

		} while (!stop);
	}

	/**
	 * Sends a pooled Message through the Messenger in payload, with arg1 fixed at 1, the bundle as
	 * its data and replyTo for answers; a RemoteException from send reaches the caller.
	 */
	public void sendMessage(int what, Bundle bundle, Messenger replyTo) throws RemoteException {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = 1;
		msg.setData(bundle);
		msg.replyTo = replyTo;
		((Messenger) payload).send(msg);
	}

	/**
	 * Writes the keys loadApplicationSettings reads, taking the URLs from the static
	 * AppSettings.serverUrls rather than from settings. It commits synchronously, so the values
	 * are on disk when it returns.
	 */
	public void saveApplicationSettings(AppSettings settings) {
		Trace.enter(AppHelper.class.getName(), "setApplicationSettings");
		BackgroundTask.checkThread();

		SharedPreferences prefs = ((Context) payload).getSharedPreferences("swnprefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("CACHED", AppSettings.cached);
		editor.putString("CUID", settings.cuid);
		editor.putString("custom", settings.custom);
		editor.putString("EnvName", settings.envName);
		editor.putBoolean("MDS", settings.mds);
		editor.putBoolean("Remember", settings.remember);
		editor.putBoolean("TcpSync", settings.tcpSync);
		editor.putInt("Timeout", settings.timeout);
		editor.putInt("Transport", settings.transport);
		editor.putBoolean("TransportCompression", settings.transportCompression);
		editor.putInt("UserSystemContactSendingCount", settings.userSystemContactSendingCount);
		editor.putInt("UserSystemContactSendingLimit", settings.userSystemContactSendingLimit);

		ServerUrls serverUrls = AppSettings.serverUrls;
		editor.putString("AleringURL", serverUrls.alertingUrl);
		editor.putString("AccountURL", serverUrls.accountUrl);
		editor.putString("AutoUpdate", serverUrls.updatesUrl);
		editor.putString("MobileIms", serverUrls.incidentUrl);
		editor.putString("Name", serverUrls.region);
		editor.putString("PublicSessioManagerUR", serverUrls.publicSessionUrl);
		editor.putString("UserSystemURL", serverUrls.recipientUrl);
		editor.putString("LastLogin", settings.lastLogin);
		editor.putString("environmentKey", settings.environmentKey);

		try {
			// If encryption throws, no Password entry is put, and the value already stored stays
			// as it was.
			editor.putString("Password", Crypto.encrypt((settings.lastLogin + serverUrls.region), settings.password));
		} catch (Exception e) {
		}

		editor.putBoolean("PasscodeRequired", settings.passcodeRequired);
		editor.commit();

		Trace.exit(AppHelper.class.getName(), "setApplicationSettings");
		BackgroundTask.checkThread();

	}


	@Override
	public String toString() {
		// Kind 3 prints the owner's simple class name and its entries; for example, an owner of
		// class Foo with entries a=1 and b=2 gives Foo{a=1, b=2}. Every other kind uses
		// Object.toString.
		switch (kind) {
			case 3: {
				StringBuilder sb = new StringBuilder(100);
				sb.append(owner.getClass().getSimpleName());
				sb.append('{');
				ArrayList list = (ArrayList) payload;
				int count = list.size();
				for (int i = 0; i < count; ++i) {
					sb.append((String) list.get(i));
					if (i < count - 1) {
						sb.append(", ");
					}
				}
				sb.append('}');
				return sb.toString();
			}
		}
		return super.toString();
	}


	/**
	 * Makes node this helper's payload and points node.owner back here. The recursive call finds
	 * payload already equal to node and returns, so it stops after one level. Passing null clears
	 * payload and does not touch the old node.
	 */
	public void attach(TreeNode node) {
		if (payload != node) {
			payload = node;

			if (node != null && node.owner != this) {
				node.owner = this;
				attach(node);
			}
		}
	}
}
